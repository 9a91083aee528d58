package com.solvilix.reader.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.reader.model.ArticleContent;
import com.solvilix.reader.model.ArticleReview;
import com.solvilix.reader.model.ArticleReviewPage;
import com.solvilix.reader.model.LanguagePoint;
import com.solvilix.reader.model.Quiz;
import com.solvilix.reader.model.TestInfo;
import com.solvilix.reader.model.UserAnswers;
import com.solvilix.reader.model.UserBook;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;
import retrofit2.http.Field;

/**
 * An article of a book: its content, quizzes, language points, the user's answers and the
 * reviews written about it.
 */
public interface ArticleApi {

    /** The current user's short review of the article. */
    @GET("api/v1/read/article_review/{article_id}/mine/")
    Observable<SBResponse<ArticleReview>> myArticleReview(@Path("article_id") long articleId);

    /** Everyone's long reviews of the article, one page at a time. */
    @GET("api/v1/read/article/{article_id}/review/")
    Observable<SBResponse<ArticleReviewPage>> articleReviews(@Path("article_id") long articleId,
                                                             @Query("page") int page);

    /** The user's copy of a book (progress, purchase state). */
    @GET("api/v1/read/userbook/{book_id}/")
    Observable<SBResponse<UserBook>> book(@Path("book_id") long bookId);

    /** Votes for (or withdraws the vote on) review id of the article. */
    @FormUrlEncoded
    @PUT("api/v1/read/article/{article_id}/review/{id}/")
    Observable<SBResponse<JsonElement>> updateVoteOfArticleReview(@Path("article_id") long articleId,
                                                                  @Path("id") long id,
                                                                  @Field("vote") String vote);

    /** Saves quiz answers: one field per quiz, named by the quiz id, valued "choiceId,choiceId". */
    @FormUrlEncoded
    @POST("api/v1/read/quiz/answers/")
    Observable<SBResponse<JsonElement>> articleAnswers(@FieldMap Map<String, String> answers);

    /** The answers the user gave to the article's quizzes. */
    @GET("api/v1/read/article/{article_id}/answers/")
    Observable<SBResponse<UserAnswers>> articleAnswersById(@Path("article_id") long articleId);

    @GET("api/v1/read/article/{article_id}/test_info/")
    Observable<SBResponse<TestInfo>> articleTestInfo(@Path("article_id") long articleId);

    @GET("api/v1/read/article/{article_id}/content/")
    Observable<SBResponse<ArticleContent>> articleContent(@Path("article_id") long articleId);

    @GET("api/v1/read/article/{article_id}/quiz/")
    Observable<SBResponse<List<Quiz>>> articleQuizzes(@Path("article_id") long articleId);

    /** The article's language points; ArticleService sends all="1" and the article id again. */
    @GET("api/v1/read/article/{article_id}/language_point/")
    Observable<SBResponse<List<LanguagePoint>>> articleLanguagePoint(@Path("article_id") long articleId,
                                                                     @Query("all") String all,
                                                                     @Query("article_id") long articleIdQuery);
}
