/*
 * Shows a non-cancelable captcha dialog over CheckinActivity: it fetches a captcha image and key,
 * takes the typed code, and submits both with a check-in token. loadCaptcha runs on create, on a
 * tap of the image and from the indicator's failure handler, and its success stores captchaKey for
 * the submit button. imageLoaded, firstLoad and the spinner's visibility gate repeat taps and
 * choose the loading indicator. A successful check-in dismisses the dialog and then calls the
 * OnVerifiedListener, if one is set.
 */
package com.solvilix.biz.checkin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.api.account.AccountApi;
import com.solvilix.api.account.model.Captcha;
import com.solvilix.api.checkin.CheckinApiService;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.ImageLoader;
import com.trello.rxlifecycle.android.ActivityEvent;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CaptchaCheckinDialog extends Dialog {
    private CheckinActivity activity;
    private IndicatorWrapper indicatorWrapper;
    private EditText codeInput;
    private TextView checkinText;
    private FrameLayout submitButton;
    private ProgressBar progressBar;
    private String captchaKey;
    private ImageView captchaImage;
    /**
     * Set only by the image loader's completion callback and cleared when a reload starts, so
     * image taps are ignored until the current captcha has finished loading.
     */
    private boolean imageLoaded = false;
    /**
     * Cleared only by a successful fetch, so retries after a failed first fetch still use the
     * inline indicator instead of the activity's overlay.
     */
    private boolean firstLoad = true;
    private OnVerifiedListener verifiedListener;

    public CaptchaCheckinDialog(Context context) {
        super(context, R.style.SolvilixBase_Dialog_NoTitle);
        // The context must be a CheckinActivity, or this cast throws ClassCastException.
        activity = (CheckinActivity) context;
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.biz_checkin_dialog_checkin_verification);

        indicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        codeInput = (EditText) findViewById(R.id.ed_code);
        checkinText = (TextView) findViewById(R.id.tv_checkin);
        submitButton = (FrameLayout) findViewById(R.id.submit);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        captchaImage = (ImageView) findViewById(R.id.code);
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageLoaded) {
                    imageLoaded = false;
                    loadCaptcha();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner is shown while a check-in request is in flight, so this check blocks
                // duplicate submissions.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                checkinWithCaptcha(captchaKey, codeInput.getText().toString());
            }
        });
        indicatorWrapper.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadCaptcha();
            }
        });
        loadCaptcha();
    }

    private void loadCaptcha() {
        if (firstLoad) {
            indicatorWrapper.showLoading();
        } else {
            activity.showLoading();
        }
        // Fetches on the IO scheduler, delivers on the main thread, and unsubscribes when the
        // activity is destroyed, so no callback touches a dead activity's views.
        AccountApi.getInstance(getContext()).fetchCaptcha()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<Captcha>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<Captcha>() {
                    @Override
                    public void onSuccess(Captcha captcha) {
                        super.onSuccess(captcha);
                        ImageLoader.loadImageWithCallback(CaptchaCheckinDialog.this.getContext(), captchaImage, captcha.imageUrl, new ImageLoader.Callback() {
                            @Override
                            public void onDone() {
                                imageLoaded = true;
                            }
                        });
                        captchaImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Kept for the submit button, which sends it with the typed code; each
                        // successful reload replaces it.
                        captchaKey = captcha.key;
                        activity.dismissLoading();
                        indicatorWrapper.showContent();
                        firstLoad = false;
                    }

                    @Override
                    public void onFailure(RespException error) {
                        super.onFailure(error);
                        activity.dismissLoading();
                        indicatorWrapper.showError();
                    }
                });
    }

    private void checkinWithCaptcha(String key, String code) {
        // Whitespace-only input counts as empty: a toast is shown and no request is sent.
        if (StringUtils.isEmpty(code.trim())) {
            activity.toast("验证码不能为空");
            return;
        }
        // Showing the spinner marks the request as in flight for the submit button's guard.
        checkinText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        String checkinToken = CheckinToken.buildCheckinToken(activity);
        CheckinApiService.getInstance(getContext()).checkinWithCaptcha(checkinToken, key, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<JsonElement>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        super.onSuccess(data);
                        checkinText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // The dialog is already dismissed when the listener runs.
                        dismiss();
                        if (verifiedListener != null) {
                            verifiedListener.onVerified();
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        super.onFailure(error);
                        // The error's message is toasted only when isDataError1 accepts the error;
                        // super.onFailure has already run either way.
                        if (isDataError1(error)) {
                            activity.toast(error.getMessage());
                        }
                        // Hiding the spinner again lets the submit button send another attempt.
                        checkinText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    public void setVerifiedListener(OnVerifiedListener verifiedListener) {
        this.verifiedListener = verifiedListener;
    }

    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable, the explicit dismiss and finishing the host
        // activity are what leave the screen on back.
        super.onBackPressed();
        dismiss();
        activity.finish();
    }

    public interface OnVerifiedListener {
        public void onVerified();
    }
}
