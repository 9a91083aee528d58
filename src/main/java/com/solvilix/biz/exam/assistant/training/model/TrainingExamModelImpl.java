/*
 * Implements TrainingExamModel by forwarding straight to ExamClient's section query. The client is
 * built from the application context in AppContextHolder, so no activity is needed, and the class
 * extends the simple presenter base.
 */
package com.solvilix.biz.exam.assistant.training.model;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.mvp3.SBMvpSimplePresenter;
import com.solvilix.biz.exam.assistant.common.api.exam.client.ExamClient;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingExam;

import java.util.List;

import rx.Observable;

public class TrainingExamModelImpl extends SBMvpSimplePresenter implements TrainingExamModel {


    @Override
    public Observable<List<TrainingExam>> loadExams(String bookId, int partType, int pageSize) {
        return ExamClient.getInstance(AppContextHolder.getContext()).getUserSectionArticles(bookId, partType, pageSize);
    }
}
