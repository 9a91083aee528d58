/*
 * Declares the model call that fetches a page of the user's training exams for a book and part
 * type.
 */
package com.solvilix.biz.exam.assistant.training.model;

import com.solvilix.biz.common.mvp3.SBMvpModel;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingExam;

import java.util.List;

import rx.Observable;

public interface TrainingExamModel extends SBMvpModel {

    Observable<List<TrainingExam>> loadExams(String bookId, int partType, int pageSize);
}
