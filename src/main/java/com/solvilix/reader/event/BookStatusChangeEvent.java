/*
 * Event that turns one integer status code into three read-only flags, isTrial, isPurchase and
 * isDelete, of which at most one is true.
 */
package com.solvilix.reader.event;

import com.solvilix.model.Event;

public class BookStatusChangeEvent extends Event {

    public static final int STATUS_TYPE_TRY = 1;
    public static final int STATUS_TYPE_BUY = 2;
    public static final int STATUS_TYPE_DELETE = 3;

    private boolean mIsTrial = false;
    private boolean mIsPurchase = false;
    private boolean mIsDelete = false;

    /**
     * Codes other than 1, 2 and 3 leave every flag false; for example status 2 sets only
     * mIsPurchase.
     */
    public BookStatusChangeEvent(int status) {
        if (status == STATUS_TYPE_TRY) {
            mIsTrial = true;
        } else if (status == STATUS_TYPE_BUY) {
            mIsPurchase = true;
        } else if (status == STATUS_TYPE_DELETE) {
            mIsDelete = true;
        }
    }

    public boolean isTrial() {
        return mIsTrial;
    }

    public boolean isPurchase() {
        return mIsPurchase;
    }


    public boolean isDelete() {
        return mIsDelete;
    }
}
