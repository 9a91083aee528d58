/*
 * Combines a camel-case separator policy, built with the given separator, and a lower-case policy.
 */
package com.google.gson;

final class LowerCamelCaseSeparatorNamingPolicy extends CompositionFieldNamingPolicy {

    public LowerCamelCaseSeparatorNamingPolicy(String seprator) {
        super(new CamelCaseSeparatorNamingPolicy(seprator), new LowerCaseNamingPolicy());
    }
}
