/*
 * Fills the compensation screen from views on the activity: showInsurance writes the title, the
 * formatted amount and the claim state, and enables sending unless a claim is under review. The
 * photo buttons start the picker for a result that the activity routes back. The send button
 * passes the raw account text to the presenter, which trims and checks it, so setPresenter must
 * come before that button is clicked.
 */
package com.solvilix.biz.insurance.compensation.view.impl;

import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.BizActivity;
import com.solvilix.biz.common.model.Insurance;
import com.solvilix.biz.insurance.ImagePickActivity;
import com.solvilix.biz.insurance.compensation.presenter.InsuranceCompensationPresenter;

import org.apache.commons.lang.StringUtils;

/**
 * The insurance, the claim's state, and, until a claim is sent, the account to pay, a proof image
 * (taken under request 33 or picked under request 34, which the activity answers) and the send
 * button.
 */
public class InsuranceCompensationViewImpl {

    private final BizActivity activity;
    private final TextView titleText;
    private final TextView amountText;
    private final TextView statusText;
    private final EditText accountText;
    private final ImageView image;
    private final Button submitButton;
    private InsuranceCompensationPresenter presenter;

    public InsuranceCompensationViewImpl(final BizActivity activity) {
        this.activity = activity;
        titleText = (TextView) activity.findViewById(R.id.compensation_title);
        amountText = (TextView) activity.findViewById(R.id.compensation_amount);
        statusText = (TextView) activity.findViewById(R.id.compensation_status);
        accountText = (EditText) activity.findViewById(R.id.compensation_account);
        image = (ImageView) activity.findViewById(R.id.compensation_image);
        submitButton = (Button) activity.findViewById(R.id.compensation_submit);
        activity.findViewById(R.id.compensation_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second createIntent argument is true here and false for the picked image
                // below; apart from the request code, that is the only difference between the two
                // requests.
                activity.startActivityForResult(ImagePickActivity.createIntent(activity, true), 33);
            }
        });
        activity.findViewById(R.id.compensation_choose_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(ImagePickActivity.createIntent(activity, false), 34);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.submit(accountText.getText().toString());
            }
        });
    }

    public void setPresenter(InsuranceCompensationPresenter presenter) {
        this.presenter = presenter;
    }

    public void showInsurance(Insurance insurance) {
        // A null title or compensation becomes an empty string, so neither text ever reads null.
        titleText.setText(StringUtils.defaultString(insurance.title));
        amountText.setText(activity.getString(R.string.insurance_compensation_amount,
                StringUtils.defaultString(insurance.compensation)));
        // Only a claim whose status is exactly reviewing counts as sent; no claim, or a claim in
        // any other status, gets the unclaimed text and an enabled button.
        boolean sent = insurance.claim != null && "reviewing".equals(insurance.claim.status);
        statusText.setText(sent ? R.string.insurance_compensation_reviewing : R.string.insurance_compensation_unclaimed);
        submitButton.setEnabled(!sent);
    }

    /** null shows no image. */
    public void showImage(Uri uri) {
        image.setImageURI(uri);
        // GONE for null, so an empty slot takes no space; a non-null Uri makes the image visible
        // again.
        image.setVisibility(uri == null ? View.GONE : View.VISIBLE);
    }

    public void showMessage(String message) {
        activity.showToast(message);
    }

    public void showLoading() {
        activity.showProgressDialog();
    }

    public void dismissLoading() {
        activity.dismissProgressDialog();
    }
}
