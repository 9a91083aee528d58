package com.solvilix.biz.common.cview;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Makes the app's alert dialog builders.
 */
public class DialogBuilderFactory {

    public static AlertDialog.Builder create(Context context) {
        return new AlertDialog.Builder(context);
    }
}
