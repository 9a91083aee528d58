/*
 * Lazily created, process-wide repository over the word API for categories and word-list actions:
 * reading the current category, listing all categories, switching category by id, adding a word
 * and marking the current word as forgotten. Every method flat-maps the API's SBResponse stream
 * through the inherited handleResponse, so callers subscribe to the unwrapped payload. The
 * category-list and word calls keep the payload as a raw JsonElement for the caller to parse.
 */
package com.solvilix.reader.common.api.client;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.service.BaseService;
import com.solvilix.reader.common.api.WordApi;
import com.solvilix.reader.model.Category;

import rx.Observable;
import rx.functions.Func1;

public class CategoryRepository extends BaseService {

    /**
     * volatile pairs with the synchronized re-check in getInstance so that no thread sees a
     * half-built instance.
     */
    private static volatile CategoryRepository instance;
    private WordApi wordApi;

    private CategoryRepository(WordApi wordApi) {
        this.wordApi = wordApi;
    }

    /**
     * Only the first call's context is used to create the API. The inner null check stops two
     * threads that both passed the outer check from each building an instance.
     */
    public static CategoryRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (CategoryRepository.class) {
                if (instance == null) {
                    instance = new CategoryRepository(SBClient.getInstance(context).getClient().create(WordApi.class));
                }
            }
        }
        return instance;
    }

    public Observable<Category> fetchCategory() {
        return wordApi.category().flatMap(new Func1<SBResponse<Category>, Observable<Category>>() {
            @Override
            public Observable<Category> call(SBResponse<Category> resp) {
                return handleResponse(resp);
            }
        });
    }

    public Observable<JsonElement> fetchAllCategories() {
        return wordApi.categoryAll().flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> resp) {
                return handleResponse(resp);
            }
        });
    }

    public Observable<Category> updateCategory(int id) {
        return wordApi.updateCategory(id).flatMap(new Func1<SBResponse<Category>, Observable<Category>>() {
            @Override
            public Observable<Category> call(SBResponse<Category> resp) {
                return handleResponse(resp);
            }
        });
    }

    public Observable<JsonElement> addWord(long wordId) {
        return wordApi.addWord(wordId).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> resp) {
                return handleResponse(resp);
            }
        });
    }

    public Observable<JsonElement> forgetCurrentWord(long wordId) {
        // The second argument is always the fixed string "1"; callers cannot vary it.
        return wordApi.forgetCurrentWord(wordId, "1").flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> resp) {
                return handleResponse(resp);
            }
        });
    }
}
