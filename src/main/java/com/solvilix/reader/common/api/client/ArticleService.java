/*
 * Wraps the article-related endpoints of a shared HTTP client behind one lazily created instance
 * and exposes each endpoint as an RxJava observable of its payload. Every public method calls one
 * ArticleApi method and flat-maps its SBResponse through the inherited handleResponse, so callers
 * subscribe to the observable handleResponse returns rather than to the raw response. getInstance
 * must be called first, because the constructor is private and the api field is set only there.
 * The only local data shaping is in syncQuizAnswers, which turns answer records into a string map
 * before the request.
 */
package com.solvilix.reader.common.api.client;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.service.BaseService;
import com.solvilix.biz.common.util.GeneralUtils;
import com.solvilix.reader.common.api.ArticleApi;
import com.solvilix.reader.model.ArticleContent;
import com.solvilix.reader.model.ArticleReview;
import com.solvilix.reader.model.ArticleReviewPage;
import com.solvilix.reader.model.IntensiveReadingSyncData;
import com.solvilix.reader.model.LanguagePoint;
import com.solvilix.reader.model.Quiz;
import com.solvilix.reader.model.TestInfo;
import com.solvilix.reader.model.UserAnswers;
import com.solvilix.reader.model.UserBook;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import rx.Observable;
import rx.functions.Func1;

/**
 * 文章相关api调用
 *
 */
public class ArticleService extends BaseService {
    
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed instance once another thread has assigned it.
     */
    private static volatile ArticleService instance;
    
    private ArticleApi api;

    /**
     * The outer null check skips locking once the instance exists, and the inner check under the
     * class lock stops two racing first callers from each building one. The context is used only
     * on the first call to obtain the SBClient; later calls ignore it.
     */
    public static ArticleService getInstance(Context c) {
        if (instance == null) {
            synchronized (ArticleService.class) {
                if (instance == null) {
                    instance = new ArticleService(SBClient.getInstance(c).getClient().create(ArticleApi.class));
                }
            }
        }
        return instance;
    }

    private ArticleService(ArticleApi api) {
        this.api = api;
    }

    public Observable<ArticleReview> getMyArticleReview(long articleId) {
        // Uses flatMap rather than map so that handleResponse can return any observable for a
        // response, and subscribers get that observable's items or error. The same pattern repeats
        // in each method below.
        return api.myArticleReview(articleId).flatMap(new Func1<SBResponse<ArticleReview>, Observable<ArticleReview>>() {
            @Override
            public Observable<ArticleReview> call(SBResponse<ArticleReview> r) {
                return handleResponse(r);
            }
        });
    }

    public Observable<ArticleReviewPage> getArticleReviews(long articleId, int page) {
        return api.articleReviews(articleId, page).flatMap(new Func1<SBResponse<ArticleReviewPage>, Observable<ArticleReviewPage>>() {
            @Override
            public Observable<ArticleReviewPage> call(SBResponse<ArticleReviewPage> r) {
                return handleResponse(r);
            }
        });
    }

    public Observable<UserBook> getBook(long bookId) {
        return api.book(bookId).flatMap(new Func1<SBResponse<UserBook>, Observable<UserBook>>() {
            @Override
            public Observable<UserBook> call(SBResponse<UserBook> r) {
                return handleResponse(r);
            }
        });
    }

    public Observable<JsonElement> updateArticleReviewVote(long articleId, long pid, String vote) {
        return api.updateVoteOfArticleReview(articleId, pid, vote).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return handleResponse(r);
            }
        });
    }

    /**
     * Builds one form map for all quiz answers. Each record's quiz id becomes the key by string
     * concatenation, so quiz id 12 gives key "12", and its choice id list is joined by
     * GeneralUtils.joinIds. If two records share a quiz id, only the later one's choices are kept.
     * An empty list still sends a request with an empty map, and a null list throws a
     * NullPointerException before any request is made.
     */
    public Observable<JsonElement> syncQuizAnswers(List<IntensiveReadingSyncData> data) {
        Map<String, String> map = new HashMap<>();
        for (IntensiveReadingSyncData answers : data) {
            map.put(answers.getQuizId()+"", GeneralUtils.joinIds(answers.getChoiceIdList()));
        }
        return api.articleAnswers(map).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return handleResponse(r);
            }
        });
    }

    public Observable<UserAnswers> getUserAnswers(long articleId) {
        return api.articleAnswersById(articleId).flatMap(new Func1<SBResponse<UserAnswers>, Observable<UserAnswers>>() {
            @Override
            public Observable<UserAnswers> call(SBResponse<UserAnswers> r) {
                return handleResponse(r);
            }
        });
    }

    public Observable<TestInfo> getTestInfo(long articleId){
        return api.articleTestInfo(articleId).flatMap(new Func1<SBResponse<TestInfo>, Observable<TestInfo>>() {
            @Override
            public Observable<TestInfo> call(SBResponse<TestInfo> r) {
                return handleResponse(r);
            }
        });
    }

    public Observable<ArticleContent> getArticleContent(long articleId) {
        return api.articleContent(articleId).flatMap(new Func1<SBResponse<ArticleContent>, Observable<ArticleContent>>() {
            @Override
            public Observable<ArticleContent> call(SBResponse<ArticleContent> r) {
                return handleResponse(r);
            }
        });
    }

    public Observable<List<Quiz>> getQuizzes(long articleId) {
        return api.articleQuizzes(articleId).flatMap(new Func1<SBResponse<List<Quiz>>, Observable<List<Quiz>>>() {
            @Override
            public Observable<List<Quiz>> call(SBResponse<List<Quiz>> r) {
                return handleResponse(r);
            }
        });
    }

    /**
     * 拉取文章的语法点列表
     */
    public Observable<List<LanguagePoint>> getLanguagePoints(long articleId) {
        // Passes articleId as both the first and the third argument, with a fixed "1" between
        // them.
        return api.articleLanguagePoint(articleId, "1", articleId).flatMap(new Func1<SBResponse<List<LanguagePoint>>, Observable<List<LanguagePoint>>>() {
            @Override
            public Observable<List<LanguagePoint>> call(SBResponse<List<LanguagePoint>> r) {
                return handleResponse(r);
            }
        });
    }

}
