/*
 * Declares Type, an empty nested annotation type with no elements.
 */
package com.solvilix.biz.insurance.authentication.identity.constant;

public class ViewMode {

    public @interface Type {
    }

}
