/*
 * Retrofit calls that purchase books, either several in one form-encoded request or a single book
 * by id. Both answer with raw JSON inside an SBResponse.
 */
package com.solvilix.reader.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Buying books with coins.
 */
public interface PayApi {

    /** Buys several books at once; bookIds is "id,id,id". */
    @FormUrlEncoded
    @POST("api/v1/read/book/purchase/")
    Observable<SBResponse<JsonElement>> buyBooksBag(@Field("book_ids") String bookIds);

    /**
     * Sends no body: the book id in the path alone names the purchase, so no FormUrlEncoded is
     * needed.
     */
    @POST("api/v1/read/book/{book_id}/purchase/")
    Observable<SBResponse<JsonElement>> buyBook(@Path("book_id") long bookId);
}
