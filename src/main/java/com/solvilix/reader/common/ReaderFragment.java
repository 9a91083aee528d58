package com.solvilix.reader.common;

/**
 * The reader's newer fragments: the Rx lifecycle fragment with the shared loading, toast and
 * error helpers.
 */
public class ReaderFragment extends com.solvilix.biz.common.BizBase {

    /** Added to an activity that is not finishing. */
    public boolean isAlive() {
        return isAdded() && isActivityAlive();
    }

    /** The errors any screen may meet (server 404, network); false leaves the rest to the caller. */
    public boolean handleCommonError(com.solvilix.base.http.exception.RespException e) {
        return handleException(e);
    }

    /** The server answered, with status code 404: no such data. */
    public boolean isDataError404(com.solvilix.base.http.exception.RespException e) {
        return e instanceof com.solvilix.base.http.exception.SBRespException
                && ((com.solvilix.base.http.exception.SBRespException) e).getStatusCode() == 404;
    }

    public void showToast(String msg) {
        toast(msg);
    }
}
