/*
 * Stand-in for the AMap (Gaode) location SDK (com.amap.api.location, served by no registry): the
 * callback the client reports each fix to.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
