/*
 * Holds IGNORE_VERSIONS, -1.0; the private constructor prevents instantiation.
 */
package com.google.gson;

final class VersionConstants {

    static final double IGNORE_VERSIONS = -1.0D;

    private VersionConstants() {}
}
