/*
 * Stand-in for the AMap (Gaode) location SDK (com.amap.api.location, served by no registry): one
 * location result. The stand-in client never has a position, so every result it makes carries a
 * non-zero error code and its reason.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** The SDK's code for a location that could not be had. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;

    private final int errorCode;
    private final String errorInfo;

    public AMapLocation(int errorCode, String errorInfo) {
        super("amap");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** 0 for a good fix, otherwise the reason's code. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
