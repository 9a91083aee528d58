package com.solvilix.reader.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.reader.model.BookCategory;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Book search by keyword, one page of results at a time.
 */
public interface BookSearchDetailApi {

    @GET("api/v1/read/book/search/")
    Observable<SBResponse<BookCategory>> searchBook(@Query("keyword") String keyword,
                                                    @Query("page") int page);
}
