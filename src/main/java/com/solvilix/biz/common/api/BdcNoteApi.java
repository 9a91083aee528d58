/*
 * Retrofit declarations for reading the notes on one word, chosen by vocabulary_id; each call
 * returns an Rx Observable of the wrapped note list.
 */
package com.solvilix.biz.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.Note;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Notes on a word: everyone's, and the user's own.
 */
public interface BdcNoteApi {

    @GET("api/v1/bdc/note/")
    Observable<SBResponse<List<Note>>> fetchNotesByVocabulary(@Query("vocabulary_id") long vocabularyId);

    /**
     * The user's own notes come a page at a time, chosen by the page query.
     */
    @GET("api/v1/bdc/note/mine/")
    Observable<SBResponse<List<Note>>> fetchMyNotesByVocabulary(@Query("vocabulary_id") long vocabularyId,
                                                                @Query("page") int page);
}
