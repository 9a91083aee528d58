package com.solvilix.base.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.solvilix.base.http.converts.gson.AnnotationFieldNamingStrategy;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the JSON beans and the app's JSON helpers. The helpers use the same naming as
 * SBClient's converter (snake_case keys, @SerializedName honoured), so a bean cached with toJson
 * reads back with fromJson exactly as it came from the server.
 */
public class Model {

    private static final Gson GSON = createGson();

    /**
     * The Gson shared by SBClient's converter and these helpers.
     */
    static Gson createGson() {
        return new GsonBuilder()
                .setFieldNamingStrategy(new AnnotationFieldNamingStrategy())
                .create();
    }

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> T fromJson(JsonElement json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /**
     * Reads a JSON array string into a list of cls. Null or "null" gives an empty list.
     */
    public static <T> List<T> fromJsonToList(String json, Class<T> cls) {
        List<T> list = GSON.fromJson(json, listType(cls));
        return list != null ? list : new ArrayList<T>();
    }

    /**
     * Same as fromJsonToList for an already parsed array. Null or JSON null gives an empty list.
     */
    public static <T> List<T> createList(JsonElement json, Class<T> cls) {
        if (json == null || json.isJsonNull()) {
            return new ArrayList<>();
        }
        List<T> list = GSON.fromJson(json, listType(cls));
        return list != null ? list : new ArrayList<T>();
    }

    private static Type listType(Class<?> cls) {
        return TypeToken.getParameterized(List.class, cls).getType();
    }
}
