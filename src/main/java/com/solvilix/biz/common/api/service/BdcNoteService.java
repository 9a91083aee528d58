/*
 * Fetches the notes attached to a vocabulary id through BdcNoteApi, either all notes or only the
 * caller's own. Each SBResponse is unwrapped through handleResponse, so a status code other than 0
 * or a missing payload becomes an error. One lazily created instance is shared across callers.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.BdcNoteApi;
import com.solvilix.biz.common.model.Note;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class BdcNoteService extends BaseService {

  private static BdcNoteService instance;

  /**
   * Synchronized so that only one instance is built. Only the Context of the first call is used.
   */
  public static synchronized BdcNoteService getInstance(Context context) {
    if (null == instance) {
      instance = new BdcNoteService(
          SBClient.getInstance(context).getClient().create(BdcNoteApi.class)
      );
    }
    return instance;
  }

  private BdcNoteApi api;

  public BdcNoteService(BdcNoteApi api) {
    this.api = api;
  }

  public rx.Observable<List<Note>> getNotesByVocabulary(long vocabularyId) {
    return api.fetchNotesByVocabulary(vocabularyId)
        .flatMap(new Func1<SBResponse<List<Note>>, Observable<List<Note>>>() {
          @Override
          public Observable<List<Note>> call(SBResponse<List<Note>> resp) {
            return handleResponse(resp);
          }
        });
  }

  public Observable<List<Note>> getMyNotesByVocabulary(long vocabularyId) {
    // Differs from getNotesByVocabulary only in calling fetchMyNotesByVocabulary with a fixed
    // second argument of 1.
    return api.fetchMyNotesByVocabulary(vocabularyId, 1)
        .flatMap(new Func1<SBResponse<List<Note>>, Observable<List<Note>>>() {
          @Override
          public Observable<List<Note>> call(SBResponse<List<Note>> resp) {
            return handleResponse(resp);
          }
        });
  }

}
