/*
 * Retrofit GETs for help content: categories, FAQs, an article by slug and an FAQ search; the
 * category and article models come from the reader package.
 */
package com.solvilix.biz.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.FAQDetail;
import com.solvilix.biz.common.model.FAQSearchResult;
import com.solvilix.reader.model.HelpCategory;
import com.solvilix.reader.model.HelpDetail;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface HelpApi {
    @GET("api/v1/help/category/")
    Observable<SBResponse<List<HelpCategory>>> fetchHelpCategories();

    @GET("api/v1/help/faq/")
    Observable<SBResponse<List<FAQDetail>>> fetchFAQs();

    @GET("api/v1/help/article/{slug}")
    Observable<SBResponse<HelpDetail>> fetchHelpDetail(@Path("slug") String slug);

    /**
     * q carries the search text, for example api/v1/help/search/?q=word, and matches come back as
     * an FAQSearchResult.
     */
    @GET("api/v1/help/search/")
    Observable<SBResponse<FAQSearchResult>> searchFAQ(@Query("q") String q);
}
