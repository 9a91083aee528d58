/*
 * Wraps the book-category endpoints for latest books, books by type, tag and grade lists, and tag
 * or grade libraries, all behind one lazily created instance. Each method calls one
 * BookCategoryApi method and flat-maps the resulting SBResponse through the inherited
 * handleResponse, whose observable becomes the caller's result. The tag and grade lookups come in
 * pairs: one calls the API overload without a category and the other passes the category through.
 */
package com.solvilix.reader.common.api.client;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.service.BaseService;
import com.solvilix.reader.common.api.BookCategoryApi;
import com.solvilix.reader.model.BookCategory;
import com.solvilix.reader.model.BookCategoryDetail;
import com.solvilix.reader.model.GradeBookList;
import com.solvilix.reader.model.TagBookList;

import java.util.List;
import rx.Observable;
import rx.functions.Func1;

/**
 * 书籍分类api
 *
 */

public class BookCategoryService extends BaseService {

    private static volatile BookCategoryService instance;
    /**
     * Public and non-final, so code outside the class can read or replace the API this instance
     * calls; within the class it is set only by the private constructor.
     */
    public BookCategoryApi api;

    private BookCategoryService(BookCategoryApi api) {
        this.api = api;
    }

    /**
     * Double-checked lazy creation: the unlocked check avoids taking the class lock after the
     * first call, and the locked check keeps racing first callers from creating two instances.
     * Only the first call's context is used.
     */
    public static BookCategoryService getInstance(Context c) {
        if (instance == null) {
            synchronized (BookCategoryService.class) {
                if (instance == null) {
                    instance = new BookCategoryService(SBClient.getInstance(c).getClient().create(BookCategoryApi.class));
                }
            }
        }
        return instance;
    }

    public Observable<List<BookCategoryDetail>> getLatestBooks() {
        return api.bookLatest().flatMap(new Func1<SBResponse<List<BookCategoryDetail>>, Observable<List<BookCategoryDetail>>>() {
            @Override
            public Observable<List<BookCategoryDetail>> call(SBResponse<List<BookCategoryDetail>> r) {
                // The qualified BookCategoryService.this call reaches the outer instance's
                // inherited handleResponse from inside the anonymous Func1.
                return BookCategoryService.this.handleResponse(r);
            }
        });
    }

    /**
     * All four arguments go to the API unchanged; nothing is checked or defaulted here, so a null
     * string is passed through as is.
     */
    public Observable<BookCategory> getBookByType(String type, String category, int page, String style) {
        return api.bookByType(type, category, page, style).flatMap(new Func1<SBResponse<BookCategory>, Observable<BookCategory>>() {
            @Override
            public Observable<BookCategory> call(SBResponse<BookCategory> r) {
                return BookCategoryService.this.handleResponse(r);
            }
        });
    }

    public Observable<JsonElement> getBookTags() {
        return api.bookTags().flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return BookCategoryService.this.handleResponse(r);
            }
        });
    }

    public Observable<JsonElement> getBookTagsByCategory(String category) {
        return api.bookTags(category).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return BookCategoryService.this.handleResponse(r);
            }
        });
    }

    public Observable<JsonElement> getBookGrades() {
        return api.bookGrades().flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return BookCategoryService.this.handleResponse(r);
            }
        });
    }

    public Observable<JsonElement> getBookGradesByCategory(String category) {
        return api.bookGrades(category).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> r) {
                return BookCategoryService.this.handleResponse(r);
            }
        });
    }

    public Observable<List<TagBookList>> getTagBookList(String category, int page) {
        // Differs from getGradeBookList only in the API method, the element type and the fixed
        // first argument, which is "tag" here and "grade" there.
        return api.bookTagLibrary("tag", category, page).flatMap(new Func1<SBResponse<List<TagBookList>>, Observable<List<TagBookList>>>() {
            @Override
            public Observable<List<TagBookList>> call(SBResponse<List<TagBookList>> r) {
                return BookCategoryService.this.handleResponse(r);
            }
        });
    }

    public Observable<List<GradeBookList>> getGradeBookList(String category, int page) {
        return api.bookGradeLibrary("grade", category, page).flatMap(new Func1<SBResponse<List<GradeBookList>>, Observable<List<GradeBookList>>>() {
            @Override
            public Observable<List<GradeBookList>> call(SBResponse<List<GradeBookList>> r) {
                return BookCategoryService.this.handleResponse(r);
            }
        });
    }

}
