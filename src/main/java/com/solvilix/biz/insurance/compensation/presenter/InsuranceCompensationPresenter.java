package com.solvilix.biz.insurance.compensation.presenter;

import android.net.Uri;

import com.solvilix.biz.insurance.compensation.view.impl.InsuranceCompensationViewImpl;

/**
 * A compensation claim on one of the user's insurances: the account to pay and a proof image,
 * sent for review.
 */
public interface InsuranceCompensationPresenter {

    void attachView(InsuranceCompensationViewImpl view);

    void init();

    void loadCompensation(String insuranceId);

    void onPhotoTaken(Uri uri);

    void onLocalImageChosen(Uri uri);

    void submit(String account);

    void detach();
}
