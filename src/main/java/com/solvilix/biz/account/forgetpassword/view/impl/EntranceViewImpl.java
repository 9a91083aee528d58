/*
 * Wires the first forgot-password screen: the Next button posts the typed phone number or email on
 * the event bus as a PhoneEvent, and the two open methods are the ways this step can leave, either
 * to SMS verification for a phone or straight to the success screen for an email. Each exit
 * finishes the current activity, so Back does not return here.
 */
package com.solvilix.biz.account.forgetpassword.view.impl;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvilix.R;
import com.solvilix.biz.account.forgetpassword.ResetPasswordSuccessActivity;
import com.solvilix.biz.account.forgetpassword.TelephoneVerificationActivity;
import com.solvilix.biz.account.forgetpassword.event.PhoneEvent;
import com.solvilix.biz.account.forgetpassword.view2.PhoneStepView;
import com.solvilix.biz.common.mvp.BasePresenter;
import com.solvilix.biz.common.util.EventBusHelper;

public class EntranceViewImpl extends BasePresenter implements PhoneStepView {

    private EditText phoneOrEmailInput;

    public EntranceViewImpl(final Activity activity) {
        super(activity);

        phoneOrEmailInput = (EditText) activity.findViewById(R.id.phone_or_email);
        Button nextStep = (Button) activity.findViewById(R.id.nextstep);
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent untrimmed and unchecked, so an empty field still posts an
                // event.
                EventBusHelper.post(new PhoneEvent(phoneOrEmailInput.getText().toString()));
            }
        });
    }

    @Override
    public void openTelephoneVerification(String phone) {
        getActivity().startActivity(TelephoneVerificationActivity.createIntent(getActivity() , phone));
        getActivity().finish();
    }

    @Override
    public void openResetPasswordSuccess(String email) {
        getActivity().startActivity(ResetPasswordSuccessActivity.createEmailIntent(getActivity(), email));
        getActivity().finish();
    }
}
