package com.solvilix.biz.common.cview;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Entry point for the app's alert dialogs.
 */
public class DialogBuilder {

    public static AlertDialog.Builder newBuilder(Context context) {
        return DialogBuilderFactory.create(context);
    }

    /** Same as newBuilder. */
    public static AlertDialog.Builder from(Context context) {
        return newBuilder(context);
    }
}
