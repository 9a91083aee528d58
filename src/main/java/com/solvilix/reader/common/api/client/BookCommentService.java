/*
 * Wraps the book-comment endpoints for reading the user's own comment, paging through a book's
 * comments, and creating or editing a comment. Each method calls one BookCommentApi method and
 * flat-maps the SBResponse through the inherited handleResponse; create and edit both yield the
 * resulting comment object.
 */
package com.solvilix.reader.common.api.client;

import android.content.Context;

import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.service.BaseService;
import com.solvilix.reader.common.api.BookCommentApi;
import com.solvilix.reader.model.BookCommentPage;
import rx.Observable;
import rx.functions.Func1;

public class BookCommentService extends BaseService{

    private static volatile BookCommentService instance;
    private BookCommentApi api;

    private BookCommentService(BookCommentApi api) {
        this.api = api;
    }

    /**
     * Creates the single instance on first use with double-checked locking on the class; the
     * context matters only on that first call.
     */
    public static BookCommentService getInstance(Context c) {
        if (instance == null) {
            synchronized (BookCommentService.class) {
                if (instance == null) {
                    instance = new BookCommentService(SBClient.getInstance(c).getClient().create(BookCommentApi.class));
                }
            }
        }
        return instance;
    }

    public Observable<BookCommentPage.Comment> getMyComment(long bookId) {
        return api.bookMyComment(bookId).flatMap(new Func1<SBResponse<BookCommentPage.Comment>, Observable<BookCommentPage.Comment>>() {
            @Override
            public Observable<BookCommentPage.Comment> call(SBResponse<BookCommentPage.Comment> r) {
                return BookCommentService.this.handleResponse(r);
            }
        });
    }

    /**
     * Edits by comment id rather than by book id; the content string is sent unchanged.
     */
    public Observable<BookCommentPage.Comment> editComment(long commentId, String content) {
        return api.editBookComment(commentId, content).flatMap(new Func1<SBResponse<BookCommentPage.Comment>, Observable<BookCommentPage.Comment>>() {
            @Override
            public Observable<BookCommentPage.Comment> call(SBResponse<BookCommentPage.Comment> r) {
                return BookCommentService.this.handleResponse(r);
            }
        });
    }

    public Observable<BookCommentPage.Comment> createComment(long bookId, String content) {
        return api.createBookComment(bookId, "", content).flatMap(new Func1<SBResponse<BookCommentPage.Comment>, Observable<BookCommentPage.Comment>>() {
            @Override
            public Observable<BookCommentPage.Comment> call(SBResponse<BookCommentPage.Comment> r) {
                return BookCommentService.this.handleResponse(r);
            }
        });
    }

    /**
     * page is passed straight through, and any numbering base is decided by the API rather than
     * here.
     */
    public Observable<BookCommentPage> getBookComments(long bookId, int page) {
        return api.bookComment(bookId, page).flatMap(new Func1<SBResponse<BookCommentPage>, Observable<BookCommentPage>>() {
            @Override
            public Observable<BookCommentPage> call(SBResponse<BookCommentPage> r) {
                return BookCommentService.this.handleResponse(r);
            }
        });
    }

}
