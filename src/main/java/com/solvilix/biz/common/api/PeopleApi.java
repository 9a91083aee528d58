/*
 * Retrofit GETs for profile lookups: disciplines filtered by an int type, and a paged school
 * search by name.
 */
package com.solvilix.biz.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.Discipline;
import com.solvilix.biz.common.model.SchoolPage;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface PeopleApi {

    @GET("api/v2/people/disciplines/")
    Observable<SBResponse<List<Discipline>>> fetchDisciplines(@Query("type") int type);

    /**
     * name, page and ipp become query parameters, for example ?name=abc&page=1&ipp=20.
     */
    @GET("api/v2/people/schools/search/")
    Observable<SBResponse<SchoolPage>> searchSchool(@Query("name") String name, @Query("page") int page, @Query("ipp")int ipp);
}
