/*
 * Drives the identity check screen through one view: each photo is read from its Uri,
 * Base64-encoded and saved on the user's cert, and submit saves the phone and then asks for
 * review. Every successful write is followed by a fresh cert load, so the view's state and button
 * follow the server. All requests run on the io scheduler and report on the main thread, and every
 * subscription goes into one composite that destroy clears. attachView must come first, since
 * every other method, setMobilePhoneNumber included, calls the view.
 */
package com.solvilix.biz.insurance.authentication.identity.presenter;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.api.service.InsuranceService;
import com.solvilix.biz.common.model.UserCert;
import com.solvilix.biz.common.utils.CacheUtil;
import com.solvilix.biz.insurance.authentication.identity.view.IdentityVerifyView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class IdentityVerifyPresenterImpl implements IdentityVerifyPresenter {

    /**
     * Holds every live request; clear() in destroy unsubscribes them all but leaves the composite
     * usable, so calls made after destroy still start requests.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private IdentityVerifyView view;
    /**
     * Set only by setMobilePhoneNumber and read only by submit; if setMobilePhoneNumber was never
     * called, submit puts a null value in the body.
     */
    private String mobile;
    /** The latest load; an older one still underway is dropped, so a stale cert never shows. */
    private Subscription load;

    @Override
    public void attachView(IdentityVerifyView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void init() {
        loadCert();
    }

    @Override
    public void setMobilePhoneNumber(String mobile) {
        this.mobile = mobile;
        view.showMobile(mobile);
    }

    @Override
    public void reload() {
        loadCert();
    }

    @Override
    public void handleFirstImage(Uri uri) {
        upload(1, uri);
    }

    @Override
    public void handleSecondImage(Uri uri) {
        upload(2, uri);
    }

    /** The phone is saved on the cert, then the cert is sent for review. */
    @Override
    public void submit() {
        Map<String, String> body = new HashMap<>();
        body.put("mobile", mobile);
        view.showLoading();
        final InsuranceService service = InsuranceService.getInstance(context());
        // reviewCert is reached only after updateUserCert emits, so a failed save never triggers a
        // review; an error from either step ends the chain before onSuccess.
        subscriptions.add(service.updateUserCert(body)
                .flatMap(new Func1<UserCert, Observable<JsonElement>>() {
                    @Override
                    public Observable<JsonElement> call(UserCert cert) {
                        return service.reviewCert();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        view.dismissLoading();
                        // The cert is reloaded rather than taken from the review response, whose
                        // JsonElement is not a cert; the fresh cert's status then drives the
                        // view's text and button.
                        loadCert();
                    }

                    @Override
                    public void onFailure(RespException e) {
                        view.dismissLoading();
                        view.showMessage(e.getMessage());
                    }
                }));
    }

    @Override
    public void destroy() {
        subscriptions.clear();
    }

    private void loadCert() {
        // Null only before the first load.
        if (load != null) {
            subscriptions.remove(load);
        }
        subscriptions.add(load = InsuranceService.getInstance(context()).fetchUserCert()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<UserCert>() {
                    @Override
                    public void onSuccess(UserCert cert) {
                        view.showCert(cert);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        view.showMessage(e.getMessage());
                    }
                }));
    }

    /**
     * Index 1 fills the first photo and any other value fills the second; for example, index 2
     * sends the bytes under second_image.
     */
    private void upload(final int index, final Uri uri) {
        byte[] image;
        try {
            image = CacheUtil.readImage(context(), uri);
        } catch (IOException e) {
            view.showMessage("无法读取图片");
            return;
        }
        Map<String, String> body = new HashMap<>();
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the form value.
        body.put(index == 1 ? "first_image" : "second_image", Base64.encodeToString(image, Base64.NO_WRAP));
        view.showLoading();
        subscriptions.add(InsuranceService.getInstance(context()).updateUserCert(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<UserCert>() {
                    @Override
                    public void onSuccess(UserCert cert) {
                        view.dismissLoading();
                        // The local Uri is shown only after the server accepted the bytes, and the
                        // cert is then reloaded so its image count can enable submit.
                        view.showImage(index, uri);
                        loadCert();
                    }

                    @Override
                    public void onFailure(RespException e) {
                        view.dismissLoading();
                        view.showMessage(e.getMessage());
                    }
                }));
    }

    /**
     * The context comes from AppContextHolder rather than from the view, so the presenter holds no
     * activity of its own.
     */
    private static Context context() {
        return AppContextHolder.getContext();
    }
}
