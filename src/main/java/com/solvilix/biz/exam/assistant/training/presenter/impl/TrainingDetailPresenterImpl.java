/*
 * A presenter that must be given its view and scope, then start(), before loadDetail. loadDetail
 * relies on the indicator and adapter that start() creates. loadDetail sends the book-header
 * request and the article-list request together and merges them into one exam item for the
 * adapter. The book field is set while the two results are combined and read later by the success
 * handler. The partType field keeps the last loaded type for openArticle. destroy() drops any load
 * still running.
 */
package com.solvilix.biz.exam.assistant.training.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.base.mvp3.Scope;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.mvp3.SBMvpModel;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.api.exam.client.ExamClient;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingExam;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingExamInfo;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingListenBookInfo;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingReadBookInfo;
import com.solvilix.biz.exam.assistant.training.adapter.TrainingExamAdapter;
import com.solvilix.biz.exam.assistant.training.model.TrainingExamModel;
import com.solvilix.biz.exam.assistant.training.model.TrainingExamModelImpl;
import com.solvilix.biz.exam.assistant.training.presenter.TrainingBookView;
import com.solvilix.biz.exam.assistant.training.presenter.TrainingDetailPresenter;
import com.solvilix.biz.exam.assistant.training.presenter.TrainingViewProvider;
import com.solvilix.biz.exam.assistant.training.view.TrainingDetailView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads one training book (listening, part type 1, or reading, part type 2): its title and
 * description for the header, and the user's articles in it, listed as one exam whose sections
 * open the article's review in the sister app (listening or reading), or its store page when the
 * app is not installed.
 */
public class TrainingDetailPresenterImpl implements TrainingDetailPresenter {

    /**
     * Passed to model.loadExams as its size argument; nothing here asks for a further page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Default model, replaced through setModel only by another TrainingExamModel.
     */
    private TrainingExamModel model = new TrainingExamModelImpl();
    private TrainingDetailView view;
    private Scope scope;
    private IndicatorWrapper indicator;
    private TrainingExamAdapter adapter;
    private int partType;
    /** The book's title and description, shown in the header once the load succeeded. */
    private String[] book;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void setModel(SBMvpModel model) {
        // A model of any other type is ignored and the current one stays.
        if (model instanceof TrainingExamModel) {
            this.model = (TrainingExamModel) model;
        }
    }

    @Override
    public void attachView(TrainingDetailView view) {
        this.view = view;
    }

    @Override
    public void attachScope(Scope scope) {
        this.scope = scope;
    }

    @Override
    public void start() {
        // The attached view must also implement TrainingViewProvider, or this cast throws
        // ClassCastException.
        TrainingViewProvider views = (TrainingViewProvider) view;
        indicator = (IndicatorWrapper) views.getViewById(R.id.training_detail_indicator);
        RecyclerView list = (RecyclerView) views.getViewById(R.id.training_detail_exam_list);
        list.setLayoutManager(new LinearLayoutManager(scope.getActivity()));
        adapter = new TrainingExamAdapter(scope.getActivity());
        // A tap on a section reaches openArticle with the ids the adapter holds for it.
        adapter.setSectionClickListener(new TrainingExamAdapter.OnSectionClickListener() {
            @Override
            public void onArticleClick(String bookId, String articleId) {
                openArticle(bookId, articleId);
            }
        });
        list.setAdapter(adapter);
    }

    @Override
    public void destroy() {
        subscriptions.clear();
    }

    @Override
    public void loadDetail(final String bookId, final long exerciseBookId, final int partType, final String examId) {
        // Kept for openArticle, which picks the listening or reading app from the type loaded
        // last.
        this.partType = partType;
        indicator.showLoading();
        // Retry reruns this same load with the same four arguments.
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadDetail(bookId, exerciseBookId, partType, examId);
            }
        });
        final ExamClient client = ExamClient.getInstance(AppContextHolder.getContext());
        // Only part type 1 reads the listening book; any other value reads the reading book. Each
        // info is mapped to a two-item array of title and description, so the rest of the load
        // does not depend on the type.
        Observable<String[]> header = partType == 1
                ? client.getListenBookInfo(exerciseBookId).map(new Func1<TrainingListenBookInfo, String[]>() {
                    @Override
                    public String[] call(TrainingListenBookInfo info) {
                        return new String[]{info.title, info.introduction};
                    }
                })
                : client.getReadBookInfo(exerciseBookId).map(new Func1<TrainingReadBookInfo, String[]>() {
                    @Override
                    public String[] call(TrainingReadBookInfo info) {
                        return new String[]{info.nameCn, info.descriptionCn};
                    }
                });
        // zip emits once, after both requests have answered. If either request fails, the whole
        // load fails and the header is not shown either.
        subscriptions.add(Observable.zip(header, model.loadExams(bookId, partType, PAGE_SIZE),
                new Func2<String[], List<TrainingExam>, TrainingExamInfo>() {
                    @Override
                    public TrainingExamInfo call(String[] book, List<TrainingExam> exams) {
                        // Stored before observeOn switches to the main thread, so onSuccess can
                        // read the header from this field.
                        TrainingDetailPresenterImpl.this.book = book;
                        TrainingExamInfo info = new TrainingExamInfo();
                        // The item's bookId is the exercise book id, not the bookId argument used
                        // for the list request.
                        info.bookId = String.valueOf(exerciseBookId);
                        info.examName = book[0];
                        info.needHighLight = true;
                        info.section = new ArrayList<>();
                        info.userSectionArticles = new ArrayList<>();
                        info.articleTitles = new ArrayList<>();
                        info.articleIds = new ArrayList<>();
                        // Four lists are filled in step, one entry per exam, so index i in each
                        // refers to the same article. An empty exam list still yields one item
                        // with no sections.
                        for (TrainingExam exam : exams) {
                            info.section.add(exam.id);
                            info.userSectionArticles.add(exam);
                            info.articleTitles.add(exam.title);
                            info.articleIds.add(exam.articleId);
                        }
                        return info;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<TrainingExamInfo>() {
                    @Override
                    public void onSuccess(TrainingExamInfo info) {
                        ((TrainingBookView) view).showBookInfo(book[0], book[1]);
                        // The whole book appears as a single exam item in the list.
                        adapter.setItems(Collections.singletonList(info));
                        indicator.showContent();
                    }

                    @Override
                    public void onFailure(RespException e) {
                        // Only the failure state is shown; tapping it retries through the listener
                        // set above.
                        indicator.showFailure();
                    }
                }));
    }

    /**
     * Builds a deep link with the two ids and the package of the matching app from partType. For
     * example, type 1, book "12" and article "34" give the listening review link ending in
     * bookId=12&articleId=34.
     */
    private void openArticle(String bookId, String articleId) {
        Activity activity = scope.getActivity();
        String link;
        String pkg;
        if (partType == 1) {
            link = String.format("shanbaylisten://solvilix.com/listen/course/review/?bookId=%s&articleId=%s", bookId, articleId);
            pkg = "com.solvilix.listen";
        } else {
            link = String.format("shanbayreader://solvilix.com/read/article/review/?bookId=%s&articleId=%s", bookId, articleId);
            pkg = "com.solvilix.reader";
        }
        // If no installed app handles the link, startActivity throws ActivityNotFoundException and
        // the catch opens the store page for that package instead.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
            } catch (Exception ignored) {
                // no store either: the tap does nothing, as on the analysis screen
            }
        }
    }
}
