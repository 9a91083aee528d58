package com.solvilix.biz.checkin.fragment;

import com.solvilix.base.http.exception.RespException;

/**
 * Operations a check-in presenter calls on the screen that hosts it.
 */
public interface CheckinFragmentView {
    void showReadingDialog();

    void toast(String msg);

    void showError(String msg);

    String getChannel();

    void hideLoading2();

    boolean isActivityAlive();

    boolean handleException(RespException error);

    /** The task name (bdc, read, ...) of this app's own task. */
    String getCurrentAppName();

    /** The task is this app's: back to studying here. */
    void returnToApp();

    /** Opens the sibling app of that package name (its store page when it is not installed). */
    void openApp(String codeName);

    /** More than one app (or none) does the task: the user picks one. */
    void openAppList();
}
