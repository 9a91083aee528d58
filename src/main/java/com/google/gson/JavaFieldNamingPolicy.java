/*
 * Naming policy whose translation returns the Java field name unchanged, ignoring the field's type
 * and annotations.
 */
package com.google.gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collection;

final class JavaFieldNamingPolicy extends RecursiveFieldNamingPolicy {

    @Override
    protected String translateName(String target, Type fieldType, Collection<Annotation> annotations) {
        return target;
    }
}
