/*
 * Wraps the questionnaire endpoints as RxJava Observables behind one lazily created shared client.
 * getInstance builds the QuestionnaireApi implementation once through SBClient. getQuestionnaire
 * fetches a questionnaire by book id, and createUserProject submits the upload data for a
 * questionnaire id. Each passes its call through the inherited unwrapResponse.
 */
package com.solvilix.biz.exam.assistant.common.api.questionnaire.client;

import android.content.Context;

import com.solvilix.base.http.SBClient;
import com.solvilix.biz.common.api.service.BaseService;
import com.solvilix.biz.exam.assistant.common.api.questionnaire.QuestionnaireApi;
import com.solvilix.biz.exam.assistant.common.api.questionnaire.model.Questionnaire;
import com.solvilix.biz.exam.assistant.common.api.questionnaire.model.QuestionnaireUploadData;

import rx.Observable;

/**
 * 问卷客户端
 */

public class QuestionnaireClient extends BaseService {

    private static QuestionnaireClient instance;

    /**
     * Tests for null before and after taking the class lock, so concurrent first calls build one
     * client; the context is used only by that first call.
     */
    public static QuestionnaireClient getInstance(Context context) {
        if (instance == null) {
            synchronized (QuestionnaireClient.class) {
                if (instance == null) {
                    instance = new QuestionnaireClient(SBClient.getInstance(context).getClient().create(QuestionnaireApi.class));
                }
            }
        }
        return instance;
    }

    private QuestionnaireApi api;

    private QuestionnaireClient(QuestionnaireApi api) {
        this.api = api;
    }

    public Observable<Questionnaire> getQuestionnaire(String bookId) {
        return unwrapResponse(api.fetchQuestionnaire(bookId));
    }

    public Observable<Questionnaire.UserProject> createUserProject(String questionnaireId, QuestionnaireUploadData uploadData) {
        return unwrapResponse(api.createUserProject(questionnaireId, uploadData));
    }
}
