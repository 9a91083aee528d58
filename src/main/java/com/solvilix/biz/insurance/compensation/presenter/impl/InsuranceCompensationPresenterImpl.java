/*
 * Drives the compensation claim screen: loadCompensation fetches the insurance and remembers its
 * id, and a photo or picked image is read into memory. submit then saves the account and the
 * Base64 image on that id and requests review. The save, the review and the reload after them run
 * on the io scheduler and report on the main thread, and all subscriptions share one composite
 * that detach clears. attachView must come before the other calls, and loadCompensation before
 * submit, since submit uses the stored id.
 */
package com.solvilix.biz.insurance.compensation.presenter.impl;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.api.service.InsuranceService;
import com.solvilix.biz.common.model.Insurance;
import com.solvilix.biz.common.model.InsuranceCompensation;
import com.solvilix.biz.common.utils.CacheUtil;
import com.solvilix.biz.insurance.compensation.presenter.InsuranceCompensationPresenter;
import com.solvilix.biz.insurance.compensation.view.impl.InsuranceCompensationViewImpl;

import org.apache.commons.lang.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class InsuranceCompensationPresenterImpl implements InsuranceCompensationPresenter {

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private InsuranceCompensationViewImpl view;
    /**
     * Set by loadCompensation and used by submit and by the reload after it; null until
     * loadCompensation runs.
     */
    private String insuranceId;
    /**
     * Raw bytes of the chosen proof image, kept until submit; null means no image was chosen.
     */
    private byte[] image;

    @Override
    public void attachView(InsuranceCompensationViewImpl view) {
        this.view = view;
        view.setPresenter(this);
    }

    /** A claim starts without a proof image. */
    @Override
    public void init() {
        // Clears the bytes as well as the preview, so submit refuses until a new image is read.
        image = null;
        view.showImage(null);
    }

    @Override
    public void loadCompensation(String insuranceId) {
        this.insuranceId = insuranceId;
        subscriptions.add(InsuranceService.getInstance(context()).fetchUserInsurance(insuranceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<Insurance>() {
                    @Override
                    public void onSuccess(Insurance insurance) {
                        view.showInsurance(insurance);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        view.showMessage(e.getMessage());
                    }
                }));
    }

    /**
     * A taken photo and a picked file go through the same path and differ only in the request the
     * view started.
     */
    @Override
    public void onPhotoTaken(Uri uri) {
        useImage(uri);
    }

    @Override
    public void onLocalImageChosen(Uri uri) {
        useImage(uri);
    }

    private void useImage(Uri uri) {
        try {
            // If readImage throws, image keeps its earlier bytes and the preview stays as it was,
            // because both the assignment and showImage are skipped.
            image = CacheUtil.readImage(context(), uri);
            view.showImage(uri);
        } catch (IOException e) {
            view.showMessage("无法读取图片");
        }
    }

    /** The claim is saved with the account and the image, then sent for review. */
    @Override
    public void submit(String account) {
        // Both a non-blank account and an image are required; if either is missing, one message is
        // shown and nothing is sent.
        if (StringUtils.isBlank(account) || image == null) {
            view.showMessage("请填写收款账号并上传证明图片");
            return;
        }
        Map<String, String> body = new HashMap<>();
        body.put("account", account.trim());
        // NO_WRAP keeps the Base64 value free of line breaks.
        body.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
        view.showLoading();
        final InsuranceService service = InsuranceService.getInstance(context());
        // reviewCompensation runs only after updateCompensation emits, so a failed save is never
        // sent for review.
        subscriptions.add(service.updateCompensation(insuranceId, body)
                .flatMap(new Func1<InsuranceCompensation, Observable<JsonElement>>() {
                    @Override
                    public Observable<JsonElement> call(InsuranceCompensation compensation) {
                        return service.reviewCompensation(insuranceId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        view.dismissLoading();
                        // Reloading the insurance lets showInsurance see the claim's new status
                        // and disable the button while the claim is under review.
                        loadCompensation(insuranceId);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        view.dismissLoading();
                        view.showMessage(e.getMessage());
                    }
                }));
    }

    @Override
    public void detach() {
        subscriptions.clear();
    }

    private static Context context() {
        return AppContextHolder.getContext();
    }
}
