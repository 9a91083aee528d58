package com.solvilix.reader.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.reader.model.ArticleContent;
import com.solvilix.reader.model.ArticleSentenceInfo;
import com.solvilix.reader.model.BookArticle;
import com.solvilix.reader.model.BookRecommend;
import com.solvilix.reader.model.Match;
import com.solvilix.reader.model.UserBookPage;
import com.solvilix.reader.model.WordGroup;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Reading: article content and its words, finishing an article, the user's shelf.
 */
public interface ReadingApi {

    @GET("api/v1/read/article/{article_id}/content/")
    Observable<SBResponse<ArticleContent>> articleContent(@Path("article_id") long articleId);

    /** Every vocabulary match in the article. */
    @GET("api/v1/read/article/{article_id}/match/")
    Observable<SBResponse<List<Match>>> matchAll(@Path("article_id") long articleId);

    /** Only the matches of words the user has not learned. */
    @GET("api/v1/read/article/{article_id}/match/unlearned/")
    Observable<SBResponse<List<Match>>> matchUnlearned(@Path("article_id") long articleId);

    @GET("api/v1/read/article/{article_id}/annotation/")
    Observable<SBResponse<List<WordGroup>>> articleAnnotation(@Path("article_id") long articleId);

    /** Marks the article read; operation is "finish", usedTime the reading time in seconds. */
    @FormUrlEncoded
    @PUT("api/v1/read/article/{article_id}/progress/")
    Observable<SBResponse<JsonElement>> finishReading(@Path("article_id") long articleId,
                                                      @Field("uuid") String uuid,
                                                      @Field("used_time") long usedTime,
                                                      @Field("operation") String operation);

    /** Sentence timings of the article's audio. */
    @GET("api/v1/read/article/{article_id}/lrc/")
    Observable<SBResponse<ArticleSentenceInfo>> articleLrc(@Path("article_id") long articleId);

    @GET("api/v1/read/book/{book_id}/articles/")
    Observable<SBResponse<List<BookArticle>>> bookArticles(@Path("book_id") long bookId);

    /** One page of the user's shelf; type 1 is extensive books, 2 intensive. */
    @GET("api/v1/read/userbook/")
    Observable<SBResponse<UserBookPage>> bookUserByType(@Query("page") int page,
                                                        @Query("type") int type);

    @GET("api/v1/read/book/recommend/")
    Observable<SBResponse<List<BookRecommend>>> bookRecommend();

    /** Removes the book from the user's shelf. */
    @DELETE("api/v1/read/userbook/{book_id}/")
    Observable<SBResponse<JsonElement>> deleteBook(@Path("book_id") long bookId);
}
