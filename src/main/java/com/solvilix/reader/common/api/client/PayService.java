/*
 * Wraps the purchase endpoints for one book or a batch of books, flat-mapping each SBResponse
 * through the inherited handleResponse and leaving the payload as a raw JsonElement.
 */
package com.solvilix.reader.common.api.client;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.service.BaseService;
import com.solvilix.biz.common.util.GeneralUtils;
import com.solvilix.reader.common.api.PayApi;

import java.util.List;
import rx.Observable;
import rx.functions.Func1;

/**
 * 购买书籍的api
 *
 */

public class PayService extends BaseService {

    private static volatile PayService instance;
    private PayApi api;

    private PayService(PayApi api) {
        this.api = api;
    }

    /**
     * Lazily creates the one instance with double-checked locking; only the first call's context
     * is used.
     */
    public static PayService getInstance(Context c) {
        if (instance == null) {
            synchronized (PayService.class) {
                if (instance == null) {
                    instance = new PayService(SBClient.getInstance(c).getClient().create(PayApi.class));
                }
            }
        }
        return instance;
    }

    public Observable<JsonElement> buyBooks(List<Long> bookIds) {
        // The id list is collapsed into a single string by GeneralUtils.joinIds, so the whole
        // batch goes in one request rather than one request per book.
        return api.buyBooksBag(GeneralUtils.joinIds(bookIds)).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return PayService.this.handleResponse(r);
            }
        });
    }

    public Observable<JsonElement> buyBook(long bookId) {
        return api.buyBook(bookId).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return PayService.this.handleResponse(r);
            }
        });
    }

}
