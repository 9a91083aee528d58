package com.solvilix.biz.common.mvp;

import android.content.Context;
import android.widget.Toast;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.base.http.exception.SBRespException;

/**
 * Toasts for request failures, on the application context.
 */
public class ToastUtils {

    /**
     * Shows the failures the caller has no message of its own for (no network, HTTP errors,
     * unreadable answers) and returns true; a refusal from the server (SBRespException, whose
     * message is meant for the user) is left to the caller: false.
     */
    public static boolean handleError(RespException error) {
        if (error instanceof SBRespException) {
            return false;
        }
        Context context = AppContextHolder.getContext();
        if (context != null) {
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Shows the failure's message, whatever kind it is.
     */
    public static void showError(RespException error) {
        Context context = AppContextHolder.getContext();
        if (context != null) {
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a plain message.
     */
    public static void showMessage(String message) {
        Context context = AppContextHolder.getContext();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Same as showMessage. */
    public static void show(String message) {
        showMessage(message);
    }

    /** Same as showMessage. */
    public static void showToast(String message) {
        showMessage(message);
    }

    /** Same as handleError. */
    public static boolean handleException(RespException error) {
        return handleError(error);
    }

    /** Same as handleError. */
    public static boolean handleRespException(RespException error) {
        return handleError(error);
    }

    /** Same as showError. */
    public static void showRespException(RespException error) {
        showError(error);
    }

    /** Same as showError. */
    public static void showException(RespException error) {
        showError(error);
    }
}
