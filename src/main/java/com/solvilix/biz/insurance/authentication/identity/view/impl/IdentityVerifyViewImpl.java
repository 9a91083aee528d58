/*
 * Binds the identity check layout found inside a container view: the pick buttons start the picker
 * for results that the activity routes back, and showCert turns the cert's status and image count
 * into a status line and the submit button's state. Apart from the presenter, the view keeps no
 * data of its own, and the presenter must be set before the submit button is clicked.
 */
package com.solvilix.biz.insurance.authentication.identity.view.impl;

import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.BizActivity;
import com.solvilix.biz.common.model.UserCert;
import com.solvilix.biz.insurance.ImagePickActivity;
import com.solvilix.biz.insurance.authentication.identity.presenter.IdentityVerifyPresenter;
import com.solvilix.biz.insurance.authentication.identity.view.IdentityVerifyView;

import org.apache.commons.lang.StringUtils;

/**
 * The two photo slots (each opens the image picker under request 17 or 18, which the activity
 * answers), the phone, the check's state and the button that sends it for review once both photos
 * are uploaded.
 */
public class IdentityVerifyViewImpl implements IdentityVerifyView {

    private final BizActivity activity;
    private final TextView mobileText;
    private final TextView statusText;
    private final ImageView firstImage;
    private final ImageView secondImage;
    private final Button submitButton;
    private IdentityVerifyPresenter presenter;

    /**
     * Views are found under container rather than across the whole activity.
     */
    public IdentityVerifyViewImpl(final BizActivity activity, View container) {
        this.activity = activity;
        mobileText = (TextView) container.findViewById(R.id.identity_verify_mobile);
        statusText = (TextView) container.findViewById(R.id.identity_verify_status);
        firstImage = (ImageView) container.findViewById(R.id.identity_verify_first_image);
        secondImage = (ImageView) container.findViewById(R.id.identity_verify_second_image);
        submitButton = (Button) container.findViewById(R.id.identity_verify_submit);
        container.findViewById(R.id.identity_verify_first_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(ImagePickActivity.createIntent(activity, false), 17);
            }
        });
        container.findViewById(R.id.identity_verify_second_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(ImagePickActivity.createIntent(activity, false), 18);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.submit();
            }
        });
        // The button starts disabled; only showCert can enable it, and only once a cert with at
        // least two photos arrives.
        submitButton.setEnabled(false);
    }

    @Override
    public void setPresenter(IdentityVerifyPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMobile(String mobile) {
        mobileText.setText(StringUtils.defaultString(mobile));
    }

    @Override
    public void showCert(UserCert cert) {
        // A blank status counts the same as unsubmitted.
        boolean unsubmitted = StringUtils.isBlank(cert.status) || "unsubmitted".equals(cert.status);
        if ("reviewing".equals(cert.status)) {
            statusText.setText(R.string.insurance_identity_reviewing);
        } else if ("passed".equals(cert.status)) {
            statusText.setText(R.string.insurance_identity_passed);
        } else if ("rejected".equals(cert.status)) {
            statusText.setText(R.string.insurance_identity_rejected);
        } else {
            // Any status other than reviewing, passed or rejected shows the photo count through a
            // format string, and this includes blank and unknown values; for example, imageCount 1
            // fills in 1.
            statusText.setText(activity.getString(R.string.insurance_identity_photos, cert.imageCount));
        }
        // Sending is allowed only for an unsubmitted or rejected cert that holds two or more
        // photos: rejected with 2 enables the button, reviewing or passed with 2 keeps it off, and
        // unsubmitted with 1 keeps it off.
        submitButton.setEnabled((unsubmitted || "rejected".equals(cert.status)) && cert.imageCount >= 2);
    }

    /**
     * Index 1 sets the first slot; any other value sets the second, not only 2.
     */
    @Override
    public void showImage(int index, Uri uri) {
        (index == 1 ? firstImage : secondImage).setImageURI(uri);
    }

    @Override
    public void showMessage(String message) {
        activity.showToast(message);
    }

    @Override
    public void showLoading() {
        activity.showProgressDialog();
    }

    @Override
    public void dismissLoading() {
        activity.dismissProgressDialog();
    }
}
