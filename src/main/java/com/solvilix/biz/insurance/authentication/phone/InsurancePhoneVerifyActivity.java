/*
 * Shows whether the user has a mobile number on record, and lets them move on from either state.
 * It switches between two groups of views. The unverified group has a button that opens the
 * account profile web page, and the verified group has a button that starts identity verification.
 * The first state comes from the intent extra, and each later return to the screen fetches the
 * profile again off the main thread and redraws on it. mobilePhone is the shared state: onCreate
 * sets it, handleProfile replaces it and onClick reads it.
 */
package com.solvilix.biz.insurance.authentication.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizActivity;
import com.solvilix.account.UserCache;
import com.solvilix.biz.common.api.source.UserApiSource;
import com.solvilix.biz.common.model.UserProfile;
import com.solvilix.biz.insurance.authentication.identity.InsuranceIdentityVerifyActivity;
import com.solvilix.biz.web.SolvilixWebPageActivity;

import org.apache.commons.lang.StringUtils;

import rx.schedulers.Schedulers;

public class InsurancePhoneVerifyActivity extends BizActivity implements View.OnClickListener {

    private ImageView verifyImage, successImage;
    private TextView verifyText, successText, verifyTips;
    private Button verifyButton, successButton;
    private String mobilePhone;

    /**
     * A non-empty number stored here makes onCreate open in the verified state, while newIntent
     * leaves the extra out so the screen opens unverified.
     */
    public static Intent newIntentWithMobile(Context context, String mobilePhone) {
        Intent intent = new Intent(context, InsurancePhoneVerifyActivity.class);
        intent.putExtra("mobile_phone_number", mobilePhone);
        return intent;
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, InsurancePhoneVerifyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_insurance_phone_verify);
        verifyImage = (ImageView) this.findViewById(R.id.insurance_phone_verify_image);
        successImage = (ImageView) this.findViewById(R.id.insurance_phone_verify_image_success);
        verifyText = (TextView) this.findViewById(R.id.insurance_phone_verify_text);
        successText = (TextView) this.findViewById(R.id.insurance_phone_verify_text_success);
        verifyTips = (TextView) this.findViewById(R.id.insurance_phone_verify_tips);
        verifyButton = (Button) this.findViewById(R.id.insurance_phone_verify_btn);
        successButton = (Button) this.findViewById(R.id.insurance_phone_verify_btn_success);
        verifyButton.setOnClickListener(this);
        successButton.setOnClickListener(this);
        mobilePhone = getIntent().getStringExtra("mobile_phone_number");
        // isEmpty counts only null and "" as missing, so a whitespace-only extra still shows the
        // verified state here, while handleProfile uses isBlank.
        if (StringUtils.isEmpty(mobilePhone)) {
            showUnverifiedState(UserCache.getUser(this).changeNeeded);
        } else {
            showVerifiedState();
        }
    }

    private void showVerifiedState() {
        verifyImage.setVisibility(View.GONE);
        verifyText.setVisibility(View.GONE);
        verifyTips.setVisibility(View.GONE);
        verifyButton.setVisibility(View.GONE);
        successImage.setVisibility(View.VISIBLE);
        successText.setVisibility(View.VISIBLE);
        successButton.setVisibility(View.VISIBLE);
    }

    private void showUnverifiedState(boolean showTips) {
        verifyImage.setVisibility(View.VISIBLE);
        verifyText.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the tip's space in the layout whether or not it shows.
        verifyTips.setVisibility(showTips ? View.VISIBLE : View.INVISIBLE);
        verifyButton.setVisibility(View.VISIBLE);
        successImage.setVisibility(View.GONE);
        successText.setVisibility(View.GONE);
        successButton.setVisibility(View.GONE);
    }

    /**
     * onRestart is not called on first creation; it runs when the stopped screen comes back, for
     * example after the profile web page closes, so a number added there is picked up.
     * bindUntilEvent(DESTROY) drops the result if the activity is destroyed first.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        showProgressDialog();
        UserApiSource.getInstance(AppContextHolder.getContext())
                .fetchUserProfile()
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<UserProfile>() {
                    @Override
                    public void onSuccess(UserProfile profile) {
                        handleProfile(profile);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // The message is shown as a toast only when the shared handler returns
                        // false for this error.
                        if (!handleCommonException(error)) {
                            showToast(error.getMessage());
                        }
                    }
                });
    }

    private void handleProfile(UserProfile profile) {
        dismissProgressDialog();

        // A profile without a mobile object gives null, which the isBlank check below treats as no
        // number.
        mobilePhone = profile.mobile != null ? profile.mobile.mobile : null;

        // The field takes the number from the server, and successButton forwards that value.
        if (StringUtils.isBlank(mobilePhone)) {
            showUnverifiedState(UserCache.getUser(this).changeNeeded);
        } else {
            showVerifiedState();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == verifyButton) {
            Intent intent = SolvilixWebPageActivity.createIntent(InsurancePhoneVerifyActivity.this, "https://www.learning-site.example/web/mobile/account/settings/profile");
            startActivity(intent);
        } else if (v == successButton) {
            // finish() removes this screen, so leaving identity verification with Back does not
            // return here.
            startActivity(InsuranceIdentityVerifyActivity.createIntent(this, mobilePhone));
            finish();
        }
    }
}
