package com.solvilix.reader.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.reader.model.BookCategory;
import com.solvilix.reader.model.BookCategoryDetail;
import com.solvilix.reader.model.GradeBookList;
import com.solvilix.reader.model.TagBookList;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The book store: books by type and category, the tag and grade lists, and books grouped by tag
 * or grade.
 */
public interface BookCategoryApi {

    @GET("api/v1/read/book/latest/")
    Observable<SBResponse<List<BookCategoryDetail>>> bookLatest();

    /** One page of books of a type (and category), laid out for style. */
    @GET("api/v1/read/book/")
    Observable<SBResponse<BookCategory>> bookByType(@Query("type") String type,
                                                    @Query("category") String category,
                                                    @Query("page") int page,
                                                    @Query("style") String style);

    /** Every tag name, as a JSON array of strings. */
    @GET("api/v1/read/book/tags/")
    Observable<SBResponse<JsonElement>> bookTags();

    @GET("api/v1/read/book/tags/")
    Observable<SBResponse<JsonElement>> bookTags(@Query("category") String category);

    /** Every grade name, as a JSON array of strings. */
    @GET("api/v1/read/book/grades/")
    Observable<SBResponse<JsonElement>> bookGrades();

    @GET("api/v1/read/book/grades/")
    Observable<SBResponse<JsonElement>> bookGrades(@Query("category") String category);

    /** Books grouped by tag; group is "tag". */
    @GET("api/v1/read/book/library/")
    Observable<SBResponse<List<TagBookList>>> bookTagLibrary(@Query("group") String group,
                                                             @Query("category") String category,
                                                             @Query("type") int type);

    /** Books grouped by grade; group is "grade". */
    @GET("api/v1/read/book/library/")
    Observable<SBResponse<List<GradeBookList>>> bookGradeLibrary(@Query("group") String group,
                                                                 @Query("category") String category,
                                                                 @Query("type") int type);
}
