/*
 * Redeems an exam code taken from a URL. handle extracts exam_id and redeem_code, and redeem
 * checks the code with RedeemService. On success it either opens the exam detail or shows the
 * server's message. Failures go to the activity's own error handling.
 */
package com.solvilix.biz.web.handler;

import com.solvilix.api.redeem.Redeem;
import com.solvilix.api.redeem.RedeemService;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.router.Router;
import com.solvilix.router.exam.ExamAssistantLauncher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RedeemHandler extends UrlHandler {

    /**
     * Matched against the full URL. exam_id must come before redeem_code, and both must be
     * alphanumeric. For example, "...redeem?exam_id=A1&redeem_code=XY9" gives examId "A1" and code
     * "XY9". Reordered or hyphenated values do not match.
     */
    private static final Pattern pattern = Pattern.compile("/web/assistant/redeem\\?exam_id=([a-zA-Z0-9]+)&redeem_code=([a-zA-Z0-9]+)");

    @Override
    public boolean handle(final SnapshotFeedbackActivity activity, String url) {
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            final String examId = matcher.group(1);
            String redeemCode = matcher.group(2);
            redeem(activity, redeemCode, examId);
            return true;
        } else {
            return false;
        }
    }

    private void redeem(final SnapshotFeedbackActivity activity, String redeemCode, final String examId) {
        // The loading indicator is shown before the request and dismissed in handleRedeem when the
        // result arrives.
        activity.showLoading();
        RedeemService.getInstance(activity).checkRedeemCode(redeemCode)
                .compose(activity.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<Redeem>() {
                    @Override
                    public void onSuccess(Redeem data) {
                        handleRedeem(data);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // handleException gets the first chance to deal with the error. Only when
                        // it returns false is the message shown as a warning toast.
                        if (!activity.handleException(error)) {
                            activity.showWarningToast(error.getMessage());
                        }
                    }

                    public void handleRedeem(Redeem data) {
                        activity.dismissLoading();
                        // A true userRedeemStatus opens the exam detail for examId. Otherwise
                        // data.msg is shown as a success toast.
                        if (data.userRedeemStatus) {
                            Router.getLauncher(ExamAssistantLauncher.class).startExamDetailActivity(activity, examId);
                        } else {
                            activity.showSuccessToast(data.msg);
                        }
                    }
                });
    }
}
