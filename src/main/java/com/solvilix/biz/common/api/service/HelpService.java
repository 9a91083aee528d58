/*
 * Exposes HelpApi's help center and FAQ endpoints as rx.Observables of typed models. Each request
 * method makes one HelpApi call and flatMaps the SBResponse through BaseService.handleResponse. It
 * uses a raw Func1 that casts to SBResponse and a typed parseResponse that fixes the generic type.
 * One instance is created lazily and shared.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.HelpApi;
import com.solvilix.biz.common.model.FAQDetail;
import com.solvilix.biz.common.model.FAQSearchResult;
import com.solvilix.reader.model.HelpCategory;
import com.solvilix.reader.model.HelpDetail;

import java.util.List;

/**
 * 描述：帮助中心服务
 */
public class HelpService extends BaseService {
    /**
     * Shared instance, set once by getInstance.
     */
    private static HelpService instance;
    private HelpApi api;

    /**
     * Synchronized on the class, so concurrent first calls still build only one HelpService and
     * one HelpApi.
     */
    public synchronized static HelpService getInstance(Context context) {
        if (instance == null) {
            instance = new HelpService(SBClient.getInstance(context).getClient().create(HelpApi.class));
        }
        return instance;
    }

    /**
     * Takes any HelpApi directly, bypassing the shared instance.
     */
    public HelpService(HelpApi api) {
        this.api = api;
    }

    /**
     * 帮助中心分类
     */
    public rx.Observable<List<HelpCategory>> getHelpCategories() {
        // Takes no arguments. Its HelpCategory type comes from the reader model package, not the
        // common one.
        return api.fetchHelpCategories().flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<List<HelpCategory>> parseResponse(SBResponse<List<HelpCategory>> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 某个帮助详情
     */
    public rx.Observable<HelpDetail> getHelpDetail(String helpId) {
        // helpId is a String passed unchanged.
        return api.fetchHelpDetail(helpId).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<HelpDetail> parseResponse(SBResponse<HelpDetail> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 常见问题
     */
    public rx.Observable<List<FAQDetail>> getFaqs() {
        // Takes no paging arguments; the result is one List of FAQDetail.
        return api.fetchFAQs().flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<List<FAQDetail>> parseResponse(SBResponse<List<FAQDetail>> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 搜索问题
     */
    public rx.Observable<FAQSearchResult> searchFaqs(final String query) {
        // query is final but passed straight through, with no trimming or empty check.
        return api.searchFAQ(query).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<FAQSearchResult> parseResponse(SBResponse<FAQSearchResult> response) {
                return handleResponse(response);
            }
        });
    }
}
