/*
 * Exposes the vocabulary search, add and forget calls of SearchApi as observables, each
 * flat-mapping the SBResponse through handleResponse from BaseService so subscribers receive only
 * the payload. One instance is created lazily by the synchronized getInstance, using the client
 * from SBClient, and the public constructor accepts any SearchApi.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.SearchApi;
import com.solvilix.biz.common.model.Search;
import rx.Observable;
import rx.functions.Func1;

public class SearchService extends BaseService {

    private static SearchService instance;
    private SearchApi api;

    public static synchronized SearchService getInstance(Context ctx) {
        if (instance == null) {
            instance = new SearchService(SBClient.getInstance(ctx).getClient().create(SearchApi.class));
        }
        return instance;
    }

    public SearchService(SearchApi api) {
        this.api = api;
    }

    /**
     * @param vocabularyId vocabulary id
     */
    public Observable<JsonElement> forgetVocabulary(long vocabularyId) {
        // The second argument is fixed at 1, so callers choose only the vocabulary id.
        return api.forgetVocabulary(vocabularyId, 1).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return handleResponse(r);
            }
        });
    }

    public Observable<Search> searchVocabulary(String content) {
        // String.format("%s", 2) yields the string "2", so every search sends "2" as its second
        // argument alongside the raw content.
        return api.searchVocabulary(content, String.format("%s", 2)).flatMap(new Func1<SBResponse<Search>, Observable<Search>>() {
            @Override
            public Observable<Search> call(SBResponse<Search> r) {
                return handleResponse(r);
            }
        });
    }

    /**
     * @param vocId the word id
     */
    public Observable<JsonElement> addVocabulary(long vocId) {
        // The word id is passed through unchanged.
        return api.addVocabulary(vocId).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return handleResponse(r);
            }
        });
    }


}
