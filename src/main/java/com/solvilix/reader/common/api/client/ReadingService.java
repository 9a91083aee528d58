/*
 * Wraps the reading endpoints for article content, word matches, annotations, Lrc data, finishing
 * a reading, and the user's bookshelf, recommendations and book removal. Every method calls one
 * ReadingApi method and flat-maps the SBResponse through the inherited handleResponse, so callers
 * receive an observable of the typed payload, or of a raw JsonElement for actions. The class keeps
 * no state beyond the API proxy that the private constructor sets once, so getInstance must run
 * first to obtain the instance.
 */
package com.solvilix.reader.common.api.client;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.service.BaseService;
import com.solvilix.reader.common.api.ReadingApi;
import com.solvilix.reader.model.ArticleContent;
import com.solvilix.reader.model.ArticleSentenceInfo;
import com.solvilix.reader.model.BookArticle;
import com.solvilix.reader.model.BookRecommend;
import com.solvilix.reader.model.Match;
import com.solvilix.reader.model.UserBookPage;
import com.solvilix.reader.model.WordGroup;

import java.util.List;
import rx.Observable;
import rx.functions.Func1;

/**
 * 文章阅读相关api
 *
 */
public class ReadingService extends BaseService {

    /**
     * Volatile so that the unlocked read in getInstance never sees a reference to a partly built
     * instance.
     */
    private static volatile ReadingService instance;
    private ReadingApi api;

    private ReadingService(ReadingApi api) {
        this.api = api;
    }

    /**
     * The first null check avoids locking once the instance exists; the second, under the class
     * lock, keeps racing first calls from creating two. Only the first call's context is used.
     */
    public static ReadingService getInstance(Context c) {
        if (instance == null) {
            synchronized (ReadingService.class) {
                if (instance == null) {
                    instance = new ReadingService(SBClient.getInstance(c).getClient().create(ReadingApi.class));
                }
            }
        }
        return instance;
    }

    /**
     * Goes through ReadingApi.articleContent, which is separate from the ArticleApi method of the
     * same name that ArticleService uses.
     */
    public Observable<ArticleContent> getArticleContent(long articleId) {
        return api.articleContent(articleId).flatMap(new Func1<SBResponse<ArticleContent>, Observable<ArticleContent>>() {
            @Override
            public Observable<ArticleContent> call(SBResponse<ArticleContent> r) {
                return handleResponse(r);
            }
        });
    }

    /**
     * Uses the matchAll endpoint; the unlearned variant below has the same result type but calls
     * matchUnlearned.
     */
    public Observable<List<Match>> getMatches(long articleId) {
        return api.matchAll(articleId).flatMap(new Func1<SBResponse<List<Match>>, Observable<List<Match>>>() {
            @Override
            public Observable<List<Match>> call(SBResponse<List<Match>> r) {
                return handleResponse(r);
            }
        });
    }

    /**
     * 拉取文章中未学单词
     */
    public Observable<List<Match>> getUnlearnedMatches(long articleId) {
        return api.matchUnlearned(articleId).flatMap(new Func1<SBResponse<List<Match>>, Observable<List<Match>>>() {
            @Override
            public Observable<List<Match>> call(SBResponse<List<Match>> r) {
                return handleResponse(r);
            }
        });
    }

    /**
     * 拉取文章注释列表
     */
    public Observable<List<WordGroup>> getArticleAnnotations(long articleId) {
        return api.articleAnnotation(articleId).flatMap(new Func1<SBResponse<List<WordGroup>>, Observable<List<WordGroup>>>() {
            @Override
            public Observable<List<WordGroup>> call(SBResponse<List<WordGroup>> r) {
                return handleResponse(r);
            }
        });
    }

    /**
     * Sends the article id, the caller's uuid and readingTime as given, plus the fixed string
     * "finish"; readingTime is not converted to any other unit here.
     */
    public Observable<JsonElement> finishReading(long articleId, String uuid, long readingTime) {
        return api.finishReading(articleId, uuid, readingTime, "finish").flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return handleResponse(r);
            }
        });
    }

    public Observable<ArticleSentenceInfo> getArticleLrc(long articleId) {
        return api.articleLrc(articleId).flatMap(new Func1<SBResponse<ArticleSentenceInfo>, Observable<ArticleSentenceInfo>>() {
            @Override
            public Observable<ArticleSentenceInfo> call(SBResponse<ArticleSentenceInfo> r) {
                return handleResponse(r);
            }
        });
    }

    /**
     * The methods from here on qualify handleResponse with ReadingService.this while the earlier
     * ones call it unqualified; both forms reach the same inherited method from the anonymous
     * Func1.
     */
    public Observable<List<BookArticle>> getBookArticles(long bookId) {
        return api.bookArticles(bookId).flatMap(new Func1<SBResponse<List<BookArticle>>, Observable<List<BookArticle>>>() {
            @Override
            public Observable<List<BookArticle>> call(SBResponse<List<BookArticle>> r) {
                return ReadingService.this.handleResponse(r);
            }
        });
    }

    /**
     * offset and page go to bookUserByType unchanged and in this order; neither is checked here or
     * derived from the other.
     */
    public Observable<UserBookPage> getUserBooks(int offset, int page) {
        return api.bookUserByType(offset, page).flatMap(new Func1<SBResponse<UserBookPage>, Observable<UserBookPage>>() {
            @Override
            public Observable<UserBookPage> call(SBResponse<UserBookPage> r) {
                return ReadingService.this.handleResponse(r);
            }
        });
    }

    public Observable<List<BookRecommend>> getBookRecommends() {
        return api.bookRecommend().flatMap(new Func1<SBResponse<List<BookRecommend>>, Observable<List<BookRecommend>>>() {
            @Override
            public Observable<List<BookRecommend>> call(SBResponse<List<BookRecommend>> r) {
                return ReadingService.this.handleResponse(r);
            }
        });
    }

    /**
     * The response body is passed on as a raw JsonElement; nothing local is updated here after the
     * deletion.
     */
    public Observable<JsonElement> deleteBook(long bookId) {
        return api.deleteBook(bookId).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return ReadingService.this.handleResponse(r);
            }
        });
    }
}
