package com.solvilix.base.http.converts.gson;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;

/**
 * The app's JSON field naming: a field annotated with @SerializedName uses that name, every
 * other field is written in snake_case (coverUrl is "cover_url"), matching the server.
 */
public class AnnotationFieldNamingStrategy implements FieldNamingStrategy {

    @Override
    public String translateName(Field f) {
        SerializedName serializedName = f.getAnnotation(SerializedName.class);
        if (serializedName != null) {
            return serializedName.value();
        }
        return FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES.translateName(f);
    }
}
