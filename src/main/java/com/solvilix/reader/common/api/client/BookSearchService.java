/*
 * Wraps the book-search endpoint behind a lazily created single instance, flat-mapping each
 * SBResponse through the inherited handleResponse so callers get an observable of the BookCategory
 * result.
 */
package com.solvilix.reader.common.api.client;

import android.content.Context;

import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.service.BaseService;
import com.solvilix.reader.common.api.BookSearchDetailApi;
import com.solvilix.reader.model.BookCategory;
import rx.Observable;
import rx.functions.Func1;

/**
 * 搜索书籍api
 *
 */

public class BookSearchService extends BaseService{

    private static volatile BookSearchService instance;
    private BookSearchDetailApi api;

    private BookSearchService(BookSearchDetailApi api) {
        this.api = api;
    }

    /**
     * Only the first call builds the instance and uses the context; the inner null check under the
     * class lock keeps racing callers from building two.
     */
    public static BookSearchService getInstance(Context c) {
        if (instance == null) {
            synchronized (BookSearchService.class) {
                if (instance == null) {
                    instance = new BookSearchService(SBClient.getInstance(c).getClient().create(BookSearchDetailApi.class));
                }
            }
        }
        return instance;
    }

    public Observable<BookCategory> searchBook(String keyword, int page) {
        // keyword and page reach the API unchanged, with no trimming or empty-keyword check here.
        return api.searchBook(keyword, page).flatMap(new Func1<SBResponse<BookCategory>, Observable<BookCategory>>() {
            @Override
            public Observable<BookCategory> call(SBResponse<BookCategory> r) {
                return BookSearchService.this.handleResponse(r);
            }
        });
    }

}
