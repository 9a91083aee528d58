/*
 * Reports a check-in task's outcome: success, or failure with a message.
 */
package com.solvilix.biz.checkin.fragment;

public interface CheckinFragmentListener {
    void onSuccess();

    void onFailure(String msg);
}
