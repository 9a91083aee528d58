/*
 * Wraps two book-detail endpoints, starting a trial of a book and fetching related books. Each
 * turns into an observable of the payload by flat-mapping the SBResponse through the inherited
 * handleResponse, and the instance is created lazily on the first getInstance call.
 */
package com.solvilix.reader.common.api.client;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.service.BaseService;
import com.solvilix.reader.common.api.BookDetailApi;
import com.solvilix.reader.model.BookRelative;

import java.util.List;
import rx.Observable;
import rx.functions.Func1;

/**
 * 书籍详情相关api
 *
 */

public class BookDetailService extends BaseService {

    private static volatile BookDetailService instance;
    private BookDetailApi api;

    private BookDetailService(BookDetailApi api) {
        this.api = api;
    }

    /**
     * Double-checked locking on the class keeps racing first callers from creating two instances;
     * later calls ignore the context.
     */
    public static BookDetailService getInstance(Context c) {
        if (instance == null) {
            synchronized (BookDetailService.class) {
                if (instance == null) {
                    instance = new BookDetailService(SBClient.getInstance(c).getClient().create(BookDetailApi.class));
                }
            }
        }
        return instance;
    }

    public Observable<JsonElement> tryBook(long bookId) {
        // Sends the book id with the fixed string "try" and leaves the result as a raw JsonElement
        // for the caller to read.
        return api.tryBook(bookId, "try").flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return BookDetailService.this.handleResponse(r);
            }
        });
    }

    public Observable<List<BookRelative>> getRelativeBooks(long bookId) {
        return api.fetchRelativeBook(bookId).flatMap(new Func1<SBResponse<List<BookRelative>>, Observable<List<BookRelative>>>() {
            @Override
            public Observable<List<BookRelative>> call(SBResponse<List<BookRelative>> r) {
                return BookDetailService.this.handleResponse(r);
            }
        });
    }

}
