/*
 * Lazily created, process-wide repository that fetches and publishes the user's review of an
 * article through a review API interface. Each call flat-maps the API's stream of SBResponse
 * envelopes through the inherited handleResponse, so subscribers get a stream of ArticleReview
 * values. Nothing runs until a caller subscribes, and threading is left to the caller.
 */
package com.solvilix.reader.common.api.client;

import android.content.Context;

import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.service.BaseService;
import com.solvilix.reader.common.api.WriteReviewApi;
import com.solvilix.reader.model.ArticleReview;

import rx.Observable;
import rx.functions.Func1;

public class ArticleReviewRepository extends BaseService {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile ArticleReviewRepository instance;
    private WriteReviewApi writeReviewApi;

    private ArticleReviewRepository(WriteReviewApi writeReviewApi) {
        this.writeReviewApi = writeReviewApi;
    }

    /**
     * The context is used only on the first call, to build the API; later calls return the
     * existing instance and ignore their argument.
     */
    public static ArticleReviewRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (ArticleReviewRepository.class) {
                if (instance == null) {
                    instance = new ArticleReviewRepository(SBClient.getInstance(context)
                            .getClient().create(WriteReviewApi.class));
                }
            }
        }
        return instance;
    }

    public Observable<ArticleReview> fetchMyArticleReview(long articleId) {
        return writeReviewApi.myArticleReview(articleId).
                flatMap(new Func1<SBResponse<ArticleReview>, Observable<ArticleReview>>() {
                    @Override
                    public Observable<ArticleReview> call(SBResponse<ArticleReview> resp) {
                        return handleResponse(resp);
                    }
                });
    }

    public Observable<ArticleReview> publishArticleReview(long articleId, String content) {
        return writeReviewApi.publishArticleReview(articleId, content).
                flatMap(new Func1<SBResponse<ArticleReview>, Observable<ArticleReview>>() {
                    @Override
                    public Observable<ArticleReview> call(SBResponse<ArticleReview> resp) {
                        return handleResponse(resp);
                    }
                });
    }
}
