/*
 * Carries the uri of an image chosen or captured in ImageSelectActivity to event bus subscribers.
 */
package com.solvilix.biz.exam.assistant.misc.event;

import android.net.Uri;

import com.solvilix.biz.common.BizBaseModule;

public class ImageSelectedEvent extends BizBaseModule {
    private Uri uri;

    public ImageSelectedEvent(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
