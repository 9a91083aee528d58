/*
 * Exposes the exam-assistant remote calls as RxJava Observables through one lazily created shared
 * client. Each public method forwards its arguments to the matching ExamAssistantApi call and
 * passes the result through unwrapResponse inherited from BaseService. The update and upload
 * methods first pack their values into a map that becomes the request body. The api implementation
 * is built once in getInstance, so callers obtain the client there before making any request.
 */
package com.solvilix.biz.exam.assistant.common.api.exam.client;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.biz.common.api.service.BaseService;
import com.solvilix.biz.exam.assistant.common.api.exam.ExamAssistantApi;
import com.solvilix.biz.exam.assistant.common.api.exam.model.Award;
import com.solvilix.biz.exam.assistant.common.api.exam.model.BookInfo;
import com.solvilix.biz.exam.assistant.common.api.exam.model.Exam;
import com.solvilix.biz.exam.assistant.common.api.exam.model.ExamPart;
import com.solvilix.biz.exam.assistant.common.api.exam.model.ListenArticle;
import com.solvilix.biz.exam.assistant.common.api.exam.model.Section;
import com.solvilix.biz.exam.assistant.common.api.exam.model.SectionBrief;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingBookPage;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingExam;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingListenBookInfo;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingReadBookInfo;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingSentenceBookInfo;
import com.solvilix.biz.exam.assistant.common.api.exam.model.UserExamPart;
import com.solvilix.biz.exam.assistant.common.api.exam.model.UserSectionImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class ExamClient extends BaseService {

    /**
     * Shared instance, created on the first getInstance call and returned by every later call.
     */
    private static ExamClient instance;

    /**
     * Implementation of the ExamAssistantApi interface produced by the SBClient client; every
     * request below goes through it.
     */
    private ExamAssistantApi api;

    private ExamClient(ExamAssistantApi api) {
        this.api = api;
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test under the class lock stops two threads that both saw null from each building
     * a client. The context is only used on the first call; later calls ignore it.
     */
    public static ExamClient getInstance(Context context) {
        if (instance == null) {
            synchronized (ExamClient.class) {
                if (instance == null) {
                    instance = new ExamClient(SBClient.getInstance(context).getClient().create(ExamAssistantApi.class));
                }
            }
        }
        return instance;
    }

    public Observable<BookInfo> getBookInfo(String bookId) {
        return unwrapResponse(api.fetchBookInfo(bookId));
    }

    public Observable<List<Exam>> getAllExams(String bookId) {
        return unwrapResponse(api.fetchAllExamList(bookId));
    }

    public Observable<Exam> getExam(String examId) {
        return unwrapResponse(api.fetchExamInfo(examId));
    }

    /**
     * The body holds only the mock_status key, so no other field of the user exam part is sent
     * with this update.
     */
    public Observable<UserExamPart> updateMockStatus(String userExamPartId, int mockStatus) {
        Map<String, Object> data = new HashMap<>();
        data.put("mock_status", mockStatus);
        return unwrapResponse(api.updateUserExamPart(userExamPartId, data));
    }

    /**
     * Same request as updateMockStatus, but the body holds both keys, e.g. status 2 and time 1500
     * give {mock_status: 2, time: 1500}.
     */
    public Observable<UserExamPart> updateMockStatusWithTime(String userExamPartId, int mockStatus, long time) {
        Map<String, Object> data = new HashMap<>();
        data.put("mock_status", mockStatus);
        data.put("time", time);
        return unwrapResponse(api.updateUserExamPart(userExamPartId, data));
    }

    public Observable<List<ExamPart>> getAllExamParts(String examPartId) {
        return unwrapResponse(api.fetchAllExamParts(examPartId));
    }

    public Observable<List<Award>> getAwardList(String examPartId) {
        return unwrapResponse(api.fetchAwardListInfo(examPartId));
    }

    /**
     * The extra string is passed unchanged as the first argument of fetchSectionBriefList, ahead
     * of the part id.
     */
    public Observable<List<SectionBrief>> getSectionBriefList(String extra, String examPartId) {
        return unwrapResponse(api.fetchSectionBriefList(extra, examPartId));
    }

    public Observable<Section> getSection(String sectionId) {
        return unwrapResponse(api.fetchSection(sectionId));
    }

    /**
     * The callers pass the part, the books' part type (1 listening, 2 reading) and a page size.
     */
    public Observable<List<TrainingExam>> getUserSectionArticles(String partId, int partType, int pageSize) {
        return unwrapResponse(api.fetchUserSectionArticles(partId, partType, pageSize));
    }

    public Observable<TrainingBookPage> getExerciseBookList(String exercisePartId) {
        return unwrapResponse(api.fetchExerciseBookList(exercisePartId));
    }

    /**
     * The listening, reading and sentence book lookups take a numeric book id, unlike getBookInfo,
     * which takes a string id.
     */
    public Observable<TrainingListenBookInfo> getListenBookInfo(long bookId) {
        return unwrapResponse(api.fetchExerciseListenBookInfo(bookId));
    }

    public Observable<TrainingReadBookInfo> getReadBookInfo(long bookId) {
        return unwrapResponse(api.fetchExerciseReadBookInfo(bookId));
    }

    public Observable<TrainingSentenceBookInfo> getSentenceBookInfo(long bookId) {
        return unwrapResponse(api.fetchExerciseSentenceBookInfo(bookId));
    }

    public Observable<UserSectionImage> createUserSectionImage(String userSectionId) {
        return unwrapResponse(api.createUserSectionImage(userSectionId));
    }

    /**
     * Wraps the grade in a one-key map, e.g. a result of 6.5 is sent as {score: 6.5}; the reply
     * stays a raw JsonElement for the caller to read.
     */
    public Observable<JsonElement> uploadWritingGrade(String userSectionId, float result) {
        Map<String, Float> data = new HashMap<>();
        data.put("score", result);
        return unwrapResponse(api.uploadWritingGrade(userSectionId, data));
    }

    /**
     * syncUserSection and redoSection both send only the user section id, with no body, and return
     * the raw JsonElement.
     */
    public Observable<JsonElement> syncUserSection(String userSectionId) {
        return unwrapResponse(api.syncUserSection(userSectionId));
    }

    public Observable<JsonElement> redoSection(String userSectionId) {
        return unwrapResponse(api.redoSection(userSectionId));
    }

    /**
     * Takes an int id, unlike the other lookups in this client, which use string or long ids.
     */
    public Observable<ListenArticle> getListenArticle(int id) {
        return unwrapResponse(api.fetchListenArticle(id));
    }
}
