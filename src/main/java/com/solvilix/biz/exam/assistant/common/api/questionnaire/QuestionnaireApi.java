/*
 * A Retrofit interface whose two calls each return an RxJava Observable of an SBResponse-wrapped
 * model. Each id given is put into its relative URL through @Path, and no request runs until the
 * Observable is subscribed.
 */
package com.solvilix.biz.exam.assistant.common.api.questionnaire;

import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.exam.assistant.common.api.questionnaire.model.Questionnaire;
import com.solvilix.biz.exam.assistant.common.api.questionnaire.model.QuestionnaireUploadData;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 问卷接口: the questionnaire of an exam book, and the user's answers to it.
 */
public interface QuestionnaireApi {

    /**
     * GET with the book id put into the path; the response wraps the Questionnaire with its
     * questions.
     */
    @GET("api/v1/assistant/books/{book_id}/questionnaire/")
    Observable<SBResponse<Questionnaire>> fetchQuestionnaire(@Path("book_id") String bookId);

    /**
     * POST of the answers as the request body to the questionnaire's path; the response wraps the
     * scored UserProject.
     */
    @POST("api/v1/assistant/questionnaires/{questionnaire_id}/user_projects/")
    Observable<SBResponse<Questionnaire.UserProject>> createUserProject(@Path("questionnaire_id") String questionnaireId,
                                                                       @Body QuestionnaireUploadData uploadData);
}
