/*
 * Wraps one android Uri, set in the constructor and returned unchanged by getUri.
 */
package com.solvilix.biz.misc.event;

import android.net.Uri;

import com.solvilix.biz.common.BizBaseModule;

public class UriEvent extends  BizBaseModule {

    private Uri uri;

    public UriEvent(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
