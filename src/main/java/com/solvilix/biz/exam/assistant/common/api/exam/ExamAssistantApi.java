/*
 * A Retrofit interface for the exam assistant's server calls. Each call returns an rx Observable
 * of an SBResponse wrapping the parsed model. The paths are relative, so the host comes from the
 * base URL of the Retrofit instance that builds this interface. The calls follow the data's tree:
 * a book leads to its exams, an exam to its parts, a part to its sections, awards, articles and
 * training books. The user-section id inside a Section is the key for the sync and redo calls.
 */
package com.solvilix.biz.exam.assistant.common.api.exam;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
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

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 考试助手接口: the exam book, its exams and parts, sections, the user's progress, training books,
 * writing photos and grades.
 */
public interface ExamAssistantApi {

    @GET("api/v1/assistant/books/{book_id}/")
    Observable<SBResponse<BookInfo>> fetchBookInfo(@Path("book_id") String bookId);

    @GET("api/v1/assistant/books/{book_id}/exams/")
    Observable<SBResponse<List<Exam>>> fetchAllExamList(@Path("book_id") String bookId);

    @GET("api/v1/assistant/exams/{exam_id}/")
    Observable<SBResponse<Exam>> fetchExamInfo(@Path("exam_id") String examId);

    /** Body: {mock_status} or {mock_status, time}. */
    @PUT("api/v1/assistant/user_exam_parts/{user_exam_part_id}/")
    Observable<SBResponse<UserExamPart>> updateUserExamPart(@Path("user_exam_part_id") String userExamPartId,
                                                            @Body Map<String, Object> data);

    /** The parts of an exam, each with the user's state in it. */
    @GET("api/v1/assistant/exams/{exam_id}/parts/")
    Observable<SBResponse<List<ExamPart>>> fetchAllExamParts(@Path("exam_id") String examId);

    /**
     * The parameter is named examPartId, but it fills {part_id}, the same slot the other part
     * calls fill from a part id.
     */
    @GET("api/v1/assistant/parts/{part_id}/awards/")
    Observable<SBResponse<List<Award>>> fetchAwardListInfo(@Path("part_id") String examPartId);

    @GET("api/v1/assistant/exams/{exam_id}/parts/{part_id}/sections/")
    Observable<SBResponse<List<SectionBrief>>> fetchSectionBriefList(@Path("exam_id") String examId,
                                                                     @Path("part_id") String examPartId);

    /**
     * The returned Section holds userSection, and its id is the user_section_id that
     * syncUserSection and redoSection take.
     */
    @GET("api/v1/assistant/sections/{section_id}/")
    Observable<SBResponse<Section>> fetchSection(@Path("section_id") String sectionId);

    /** The user's articles of a part's training books of one type (1 listening, 2 reading) not yet done. */
    @GET("api/v1/assistant/parts/{part_id}/articles/")
    Observable<SBResponse<List<TrainingExam>>> fetchUserSectionArticles(@Path("part_id") String partId,
                                                                         @Query("part_type") int partType,
                                                                         @Query("page_size") int pageSize);

    @GET("api/v1/assistant/parts/{part_id}/exercise_books/")
    Observable<SBResponse<TrainingBookPage>> fetchExerciseBookList(@Path("part_id") String exercisePartId);

    /**
     * The three exercise_books calls differ only in the segment listen, read or sentence, the same
     * strings TrainingBook.type holds. Their book id is a long, like TrainingBook.exerciseBook,
     * unlike the string ids used elsewhere.
     */
    @GET("api/v1/assistant/exercise_books/listen/{book_id}/")
    Observable<SBResponse<TrainingListenBookInfo>> fetchExerciseListenBookInfo(@Path("book_id") long bookId);

    @GET("api/v1/assistant/exercise_books/read/{book_id}/")
    Observable<SBResponse<TrainingReadBookInfo>> fetchExerciseReadBookInfo(@Path("book_id") long bookId);

    @GET("api/v1/assistant/exercise_books/sentence/{book_id}/")
    Observable<SBResponse<TrainingSentenceBookInfo>> fetchExerciseSentenceBookInfo(@Path("book_id") long bookId);

    /** The callers pass the written section's id (its user section is made on first use). */
    @POST("api/v1/assistant/sections/{section_id}/images/")
    Observable<SBResponse<UserSectionImage>> createUserSectionImage(@Path("section_id") String sectionId);

    /** Body: {score}; the callers pass the written section's id. */
    @PUT("api/v1/assistant/sections/{section_id}/grade/")
    Observable<SBResponse<JsonElement>> uploadWritingGrade(@Path("section_id") String sectionId,
                                                           @Body Map<String, Float> data);

    /**
     * Takes the user section's id, not the section id that the image and grade calls take. The
     * JsonElement body is left unparsed.
     */
    @PUT("api/v1/assistant/user_sections/{user_section_id}/sync/")
    Observable<SBResponse<JsonElement>> syncUserSection(@Path("user_section_id") String userSectionId);

    /**
     * Also keyed by the user section's id, so a section whose userSection is still null has no id
     * to pass.
     */
    @PUT("api/v1/assistant/user_sections/{user_section_id}/redo/")
    Observable<SBResponse<JsonElement>> redoSection(@Path("user_section_id") String userSectionId);

    /**
     * The only call keyed by an int id, which matches the int type of ListenArticle.id.
     */
    @GET("api/v1/assistant/listen_articles/{article_id}/")
    Observable<SBResponse<ListenArticle>> fetchListenArticle(@Path("article_id") int id);
}
