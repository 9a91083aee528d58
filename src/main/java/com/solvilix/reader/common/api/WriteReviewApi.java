/*
 * Retrofit calls that read and publish the current user's review of an article, both keyed by the
 * article id in the path.
 */
package com.solvilix.reader.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.reader.model.ArticleReview;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * The current user's short review of an article.
 */
public interface WriteReviewApi {

    /**
     * Same article path as publishArticleReview, with the mine/ suffix.
     */
    @GET("api/v1/read/article_review/{article_id}/mine/")
    Observable<SBResponse<ArticleReview>> myArticleReview(@Path("article_id") long articleId);

    /**
     * Content is sent as a form field in the POST body, hence FormUrlEncoded; the answer is the
     * review.
     */
    @FormUrlEncoded
    @POST("api/v1/read/article_review/{article_id}/")
    Observable<SBResponse<ArticleReview>> publishArticleReview(@Path("article_id") long articleId,
                                                               @Field("content") String content);
}
