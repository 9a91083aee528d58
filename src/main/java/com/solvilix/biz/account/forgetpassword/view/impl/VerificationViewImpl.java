/*
 * Runs the SMS-code screen: it shows the phone number, posts an AccountInputEvent to ask for a
 * code and a VerifyCodeRequest to check one, and exposes countdown and navigation operations
 * through VerifyStepView. One timer object, created in the constructor around the get-code button,
 * is shared by startCountdown, finishCountdown, cancelCountdown and openResetPassword. Leaving for
 * the reset screen cancels that timer first and then finishes this activity.
 */
package com.solvilix.biz.account.forgetpassword.view.impl;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.account.VerifyCodeCountDownTimer;
import com.solvilix.biz.account.forgetpassword.ResetPasswordActivity;
import com.solvilix.biz.account.forgetpassword.event.AccountInputEvent;
import com.solvilix.biz.account.forgetpassword.event.VerifyCodeRequest;
import com.solvilix.biz.account.forgetpassword.view2.VerifyStepView;
import com.solvilix.biz.common.mvp.BasePresenter;
import com.solvilix.biz.common.util.EventBusHelper;

public class VerificationViewImpl extends BasePresenter implements VerifyStepView {

    private EditText codeInput;
    private Button getCodeButton;
    private VerifyCodeCountDownTimer countDownTimer;
    private String telephone;

    public VerificationViewImpl(final Activity activity, String telephone) {
        super(activity);
        this.telephone = telephone;
        codeInput = (EditText) activity.findViewById(R.id.verification_code);
        final TextView teleNumber = (TextView) activity.findViewById(R.id.telephone_number);
        teleNumber.setText(telephone);
        getCodeButton = (Button) activity.findViewById(R.id.get_verification_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerificationViewImpl.this.requestVerificationCode();
            }
        });
        Button submitButton = (Button) activity.findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerificationViewImpl.this.submitVerificationCode();
            }
        });
        // Built with 60000 and 1000 and the get-code button, and created only once here, so every
        // countdown reuses the same timer object.
        countDownTimer = new VerifyCodeCountDownTimer(60000L, 1000L, getCodeButton,
                getActivity());
    }

    public void requestVerificationCode() {
        // Only the telephone is sent; the button is not disabled here but in startCountdown.
        EventBusHelper.post(new AccountInputEvent(telephone));
    }

    public void submitVerificationCode() {
        String code = codeInput.getText().toString();
        EventBusHelper.post(new VerifyCodeRequest(telephone, code));
    }

    @Override
    public void startCountdown() {
        countDownTimer.start();
        // Disables the get-code button and grays its text right after the timer starts, so the
        // button cannot be tapped again at that point.
        setButtonState(false);
    }

    @Override
    public void finishCountdown() {
        // Calls the timer's finish callback directly instead of waiting for it to run out.
        countDownTimer.onFinish();
    }

    @Override
    public void openResetPassword(String code, String phone) {
        countDownTimer.cancel();
        // The interface receives code before phone, while createIntent takes phone before code;
        // keep this order when changing either side.
        getActivity().startActivity(ResetPasswordActivity.createIntent(getActivity(), phone, code));
        getActivity().finish();
    }

    @Override
    public void focusCode() {
        codeInput.requestFocus();
    }

    @Override
    public void cancelCountdown() {
        countDownTimer.cancel();
    }

    private void setButtonState(boolean enabled){
        if(enabled){
            getCodeButton.setEnabled(true);
            getCodeButton.setTextColor(getActivity().getResources().getColor(R.color.color_base_button_normal));
        }else{
            getCodeButton.setEnabled(false);
            getCodeButton.setTextColor(getActivity().getResources().getColor(R.color.color_bbb_gray));
        }
    }
}
