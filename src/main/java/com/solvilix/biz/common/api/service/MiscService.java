/*
 * Wraps two MiscApi calls, the Android app list and an image upload, as rx.Observables of typed
 * models. Both flatMap the SBResponse through BaseService.handleResponse, using a raw Func1 cast
 * and a typed parseResponse helper. One synchronized, lazily created instance holds the MiscApi.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.solvilix.api.mobile.model.App;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.MiscApi;
import com.solvilix.biz.common.model.UploadImageResult;

import java.util.List;

/**
 * 描述：杂项功能
 */
public class MiscService extends BaseService {

    private static MiscService instance;
    private MiscApi api;

    /**
     * Synchronized, so concurrent first calls build one instance; the Context is used only then.
     */
    public static synchronized MiscService getInstance(Context context) {
        if (instance == null) {
            instance = new MiscService(SBClient.getInstance(context).getClient().create(MiscApi.class));
        }
        return instance;
    }

    public MiscService(MiscApi api) {
        this.api = api;
    }

    /**
     * 所有的安卓应用
     */
    public rx.Observable<List<App>> getAndroidApps() {
        // Takes no arguments and yields a List of App from the mobile model package.
        return api.fetchAllAndroidApps().flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<List<App>> parseResponse(SBResponse<List<App>> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 上传图片
     */
    public rx.Observable<UploadImageResult> uploadImage(int type, byte[] image) {
        // The image bytes are sent unchanged as an okhttp3 RequestBody typed
        // application/octet-stream. type is an int passed as given, and the result is an
        // UploadImageResult.
        return api.uploadImage(type, okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), image))
                .flatMap(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        return parseResponse((SBResponse) o);
                    }

                    public rx.Observable<UploadImageResult> parseResponse(SBResponse<UploadImageResult> response) {
                        return handleResponse(response);
                    }
                });
    }

}
