/*
 * Takes a code typed by the user and, on the button tap, sends it to RedeemService. A spinner
 * covers the request, the server's message is shown as a success toast, and the screen closes only
 * when the reply marks the code as redeemed. Failures go first to the base class's handleException
 * and fall back to a warning toast with the error's message.
 */
package com.solvilix.biz.misc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solvilix.R;
import com.solvilix.api.redeem.Redeem;
import com.solvilix.api.redeem.RedeemService;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;

import org.apache.commons.lang.StringUtils;

/**
 * Redeems a code (the profile menu's "兑换"): the server checks it and answers with its message;
 * a code that was redeemed closes the screen.
 */
public class RedeemActivity extends SnapshotFeedbackActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, RedeemActivity.class);
    }

    private EditText codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_redeem);
        codeView = (EditText) findViewById(R.id.et_redeem_code);
        findViewById(R.id.btn_redeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed here, so a code of only spaces counts as empty in redeem.
                redeem(codeView.getText().toString().trim());
            }
        });
    }

    private void redeem(String code) {
        if (StringUtils.isEmpty(code)) {
            showWarningToast(getString(R.string.biz_text_redeem_empty));
            return;
        }
        // Both onSuccess and onFailure call dismissLoading first, so each answer removes this
        // spinner.
        showLoading();
        // The request runs on the io scheduler and answers on the main thread, where the toasts
        // and finish must run. Binding to DESTROY drops the answer if the screen is gone by then.
        RedeemService.getInstance(this).checkRedeemCode(code)
                .compose(this.<Redeem>bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<Redeem>() {
                    @Override
                    public void onSuccess(Redeem data) {
                        dismissLoading();
                        showSuccessToast(data.msg);
                        // On a false status the screen stays open with the code still in the
                        // field, after the message is shown.
                        if (data.userRedeemStatus) {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        dismissLoading();
                        if (!handleException(error)) {
                            showWarningToast(error.getMessage());
                        }
                    }
                });
    }
}
