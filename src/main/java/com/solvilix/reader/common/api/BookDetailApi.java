package com.solvilix.reader.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.reader.model.BookRelative;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import rx.Observable;

/**
 * A book's detail page: trying the book, related books.
 */
public interface BookDetailApi {

    /** Adds the book to the user's shelf as a trial; operation is "try". */
    @FormUrlEncoded
    @PUT("api/v1/read/userbook/{book_id}/")
    Observable<SBResponse<JsonElement>> tryBook(@Path("book_id") long bookId,
                                                @Field("operation") String operation);

    @GET("api/v1/read/book/{book_id}/relative/")
    Observable<SBResponse<List<BookRelative>>> fetchRelativeBook(@Path("book_id") long bookId);
}
