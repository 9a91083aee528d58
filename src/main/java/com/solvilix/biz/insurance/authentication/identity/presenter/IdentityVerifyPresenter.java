package com.solvilix.biz.insurance.authentication.identity.presenter;

import android.net.Uri;

import com.solvilix.biz.insurance.authentication.identity.view.IdentityVerifyView;

/**
 * The insurance's identity check: two identity photos uploaded, then the check sent for review.
 */
public interface IdentityVerifyPresenter {

    void attachView(IdentityVerifyView view);

    void init();

    void setMobilePhoneNumber(String mobile);

    void reload();

    void handleFirstImage(Uri uri);

    void handleSecondImage(Uri uri);

    void submit();

    void destroy();
}
