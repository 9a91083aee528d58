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
}
