/*
 * Screen side of the identity check, which the presenter calls on the main thread to show the
 * phone, the cert, the photos, messages and a loading state.
 */
package com.solvilix.biz.insurance.authentication.identity.view;

import android.net.Uri;

import com.solvilix.biz.common.model.UserCert;
import com.solvilix.biz.insurance.authentication.identity.presenter.IdentityVerifyPresenter;

public interface IdentityVerifyView {

    void setPresenter(IdentityVerifyPresenter presenter);

    void showMobile(String mobile);

    void showCert(UserCert cert);

    /** index 1 is the first photo, 2 the second. */
    void showImage(int index, Uri uri);

    void showMessage(String message);

    void showLoading();

    void dismissLoading();
}
