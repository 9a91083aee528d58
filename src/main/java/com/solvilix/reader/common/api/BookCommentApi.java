/*
 * Retrofit declarations for reading, creating and editing comments on a book. Each call yields an
 * Observable of an SBResponse envelope, holding either one comment or a page of them.
 */
package com.solvilix.reader.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.reader.model.BookCommentPage;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Comments on a book.
 */
public interface BookCommentApi {

    /**
     * Same book id as createBookComment, but under the mine/ suffix, and the answer is a single
     * comment rather than a page.
     */
    @GET("api/v1/read/book/{book_id}/comment/mine/")
    Observable<SBResponse<BookCommentPage.Comment>> bookMyComment(@Path("book_id") long bookId);

    /**
     * Keyed by the comment id, not the book id; FormUrlEncoded is required because content travels
     * as a form field in the PUT body.
     */
    @FormUrlEncoded
    @PUT("api/v1/read/book/comment/{comment_id}/")
    Observable<SBResponse<BookCommentPage.Comment>> editBookComment(@Path("comment_id") long commentId,
                                                                    @Field("content") String content);

    /**
     * Title and content go as form fields, and the answer is the resulting comment.
     */
    @FormUrlEncoded
    @POST("api/v1/read/book/{book_id}/comment/")
    Observable<SBResponse<BookCommentPage.Comment>> createBookComment(@Path("book_id") long bookId,
                                                                      @Field("title") String title,
                                                                      @Field("content") String content);

    /**
     * Page is a query parameter, so callers walk the comments by raising it one page at a time.
     */
    @GET("api/v1/read/book/{book_id}/comment/")
    Observable<SBResponse<BookCommentPage>> bookComment(@Path("book_id") long bookId,
                                                        @Query("page") int page);
}
