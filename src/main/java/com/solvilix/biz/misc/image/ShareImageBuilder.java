package com.solvilix.biz.misc.image;

import android.app.Activity;

import java.io.File;

import rx.Observable;

/**
 * Builds the image a share sends from a snapshot file:
 * ShareImageBuilder.with(activity).file(file).build() emits the file to share.
 */
public class ShareImageBuilder {

    private final Activity activity;

    private File file;

    private ShareImageBuilder(Activity activity) {
        this.activity = activity;
    }

    public static ShareImageBuilder with(Activity activity) {
        return new ShareImageBuilder(activity);
    }

    public ShareImageBuilder file(File file) {
        this.file = file;
        return this;
    }

    /**
     * The snapshot is shared as it is.
     */
    public Observable<File> build() {
        return Observable.just(file);
    }
}
