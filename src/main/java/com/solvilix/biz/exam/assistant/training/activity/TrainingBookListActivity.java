/*
 * Shows a vertical list of training sub-books for one parent book and routes taps on them.
 * loadBooks fetches the parent's exercise-book page and splits it into single books. For each
 * book, loadBookInfo picks a listen, read or sentence loader that builds a TrainingBookInfo from
 * one or two requests. The results are gathered into one list and handed to the adapter on the
 * main thread. The bookId and examId fields, read from the launching intent, are shared by the
 * loaders, the retry path and the click handler.
 */
package com.solvilix.biz.exam.assistant.training.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.api.exam.client.ExamClient;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingBook;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingBookInfo;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingBookPage;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingExam;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingListenBookInfo;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingReadBookInfo;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingSentenceBookInfo;
import com.solvilix.biz.exam.assistant.training.adapter.TrainingBookAdapter;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * 针对训练子book列表
 */
public class TrainingBookListActivity extends SnapshotFeedbackActivity {

    /**
     * Parent book id from the "book_id" extra. It is the list query, the id for the per-user
     * section checks, and the parent id passed to the detail screen.
     */
    private String bookId;
    /**
     * Only forwarded to the detail screen; nothing else here reads it.
     */
    private String examId;

    /**
     * Holds the TrainingBookInfo items set by loadBooks, which the click handler reads back by
     * position.
     */
    private TrainingBookAdapter adapter;
    /**
     * Switches between loading, content and error states and offers a retry from the error state.
     */
    private IndicatorWrapper indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_exam_activity_training_book_list);
        setTitle("针对训练");

        // Both extras are written by createIntent under the same keys; getStringExtra gives null
        // if a key is absent.
        bookId = getIntent().getStringExtra("book_id");
        examId = getIntent().getStringExtra("exam_id");

        indicator = (IndicatorWrapper) findViewById(R.id.indicator);
        // Retry reruns the whole load with the same parent id, replacing whatever the adapter held
        // once it succeeds.
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadBooks(bookId);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.book_list);
        adapter = new TrainingBookAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                TrainingBookInfo info = adapter.getItem(position);
                // A null item means there is nothing to open, so the tap is ignored.
                if (info == null) {
                    return;
                }

                // Sentence books are handled by a separate app, so they leave this screen. Read
                // and listen books open the in-app detail with the parent id, this item's exercise
                // book id, its part type and examId. Any other type does nothing.
                if (info.isSentenceBook()) {
                    openApp("com.solvilix.sentence");
                } else if (info.isReadBook() || info.isListenBook()) {

                    startActivity(TrainingDetailActivity.createIntent(TrainingBookListActivity.this, bookId, info.bookId, info.getPartType(), examId));
                }
            }
        });
        // Initial load; it runs after the adapter and click listener are in place.
        loadBooks(bookId);
    }

    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_white);
    }

    /**
     * The page's objects are emitted one by one and each is turned into its info observable.
     * toList waits until all have completed and emits a single list, so the adapter is filled
     * once. Any single failure sends the whole load to onFailure.
     */
    private void loadBooks(String bookId) {
        showIndicatorLoading();
        // Requests run on the io scheduler and results arrive on the main thread, which the
        // adapter and indicator updates need. The lifecycle binding stops delivery once the
        // activity is destroyed.
        ExamClient.getInstance(this).getExerciseBookList(bookId)
                .flatMap(new Func1<TrainingBookPage, Observable<TrainingBook>>() {
                    @Override
                    public Observable<TrainingBook> call(TrainingBookPage trainingBookPage) {
                        return toBooks(trainingBookPage);
                    }

                    public Observable<TrainingBook> toBooks(TrainingBookPage bookPage) {
                        // An empty objects list gives an empty result list, which still reaches
                        // onSuccess and shows empty content.
                        return Observable.from(bookPage.objects);
                    }

                }).flatMap(new Func1<TrainingBook, Observable<TrainingBookInfo>>() {
                    @Override
                    public Observable<TrainingBookInfo> call(TrainingBook trainingBook) {
                        return toBookInfo(trainingBook);
                    }

                    public Observable<TrainingBookInfo> toBookInfo(TrainingBook book) {
                        return loadBookInfo(book);
                    }
                }).toList().compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<List<TrainingBookInfo>>() {
                    @Override
                    public void onSuccess(List<TrainingBookInfo> infos) {
                        setBooks(infos);
                    }

                    public void setBooks(List<TrainingBookInfo> books) {
                        // Replaces the adapter's items before leaving the loading state.
                        adapter.setItems(books);
                        showIndicatorContent();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // The error state is shown first so retry is available. handleException
                        // then gets a chance to deal with the error, and the message is toasted
                        // only if it declines.
                        showIndicatorError();
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }

    /**
     * Checks listen, then read, then sentence, and hands each loader the book's exerciseBook id.
     */
    private Observable<TrainingBookInfo> loadBookInfo(TrainingBook book) {
        if (book.isListenBook()) {
            return loadListenBook(book.exerciseBook);
        } else if (book.isReadBook()) {
            return loadReadBook(book.exerciseBook);
        } else if (book.isSentenceBook()) {
            return loadSentenceBook(book.exerciseBook);
        }

        return null;
    }

    /**
     * Combines the listen book's details with a one-item query of the user's sections for the
     * parent book under part type 1. zip emits once both requests have answered.
     */
    private Observable<TrainingBookInfo> loadListenBook(final long exerciseBookId) {
        return Observable.zip(
                ExamClient.getInstance(this).getListenBookInfo(exerciseBookId),
                ExamClient.getInstance(this).getUserSectionArticles(bookId, 1, 1),
                new Func2<TrainingListenBookInfo, List<TrainingExam>, TrainingBookInfo>() {
                    @Override
                    public TrainingBookInfo call(TrainingListenBookInfo bookInfo, List<TrainingExam> exams) {
                        TrainingBookInfo trainingBookInfo = new TrainingBookInfo();
                        trainingBookInfo.type = "listen";
                        trainingBookInfo.bookId = exerciseBookId;
                        // The listen source's big cover, introduction and title fill the shared
                        // info shape.
                        trainingBookInfo.coverUrl = bookInfo.bigCoverUrl;
                        trainingBookInfo.description = bookInfo.introduction;
                        trainingBookInfo.title = bookInfo.title;
                        // The book counts as finished only when the query returns a non-null,
                        // empty list. A size-0 list gives true, one pending section gives false,
                        // and null gives false.
                        trainingBookInfo.isFinished = exams != null && exams.isEmpty();
                        return trainingBookInfo;
                    }
                }
        );
    }

    /**
     * Same pattern as loadListenBook, but with part type 2. The read source supplies the cover,
     * the Chinese description and the Chinese name.
     */
    private Observable<TrainingBookInfo> loadReadBook(final long exerciseBookId) {
        return Observable.zip(
                ExamClient.getInstance(this).getReadBookInfo(exerciseBookId),
                ExamClient.getInstance(this).getUserSectionArticles(bookId, 2, 1),
                new Func2<TrainingReadBookInfo, List<TrainingExam>, TrainingBookInfo>() {
                    @Override
                    public TrainingBookInfo call(TrainingReadBookInfo bookInfo, List<TrainingExam> exams) {
                        TrainingBookInfo trainingBookInfo = new TrainingBookInfo();
                        trainingBookInfo.type = "read";
                        trainingBookInfo.bookId = exerciseBookId;
                        trainingBookInfo.coverUrl = bookInfo.coverUrl;
                        trainingBookInfo.description = bookInfo.descriptionCn;
                        trainingBookInfo.title = bookInfo.nameCn;
                        trainingBookInfo.isFinished = exams != null && exams.isEmpty();
                        return trainingBookInfo;
                    }
                }
        );
    }

    /**
     * Makes a single request. Completion comes from the book's own userInfo rather than from a
     * section query, so userInfo must be present in the response.
     */
    private Observable<TrainingBookInfo> loadSentenceBook(final long exerciseBookId) {
        return ExamClient.getInstance(this).getSentenceBookInfo(exerciseBookId)
                .map(new Func1<TrainingSentenceBookInfo, TrainingBookInfo>() {
                    @Override
                    public TrainingBookInfo call(TrainingSentenceBookInfo sentenceBookInfo) {
                        return toSentenceInfo(sentenceBookInfo);
                    }

                    public TrainingBookInfo toSentenceInfo(TrainingSentenceBookInfo sentenceBookInfo) {
                        TrainingBookInfo info = new TrainingBookInfo();
                        info.type = "sentence";
                        info.bookId = exerciseBookId;
                        info.coverUrl = sentenceBookInfo.bigCoverUrl;
                        info.description = sentenceBookInfo.description;
                        info.title = sentenceBookInfo.title;
                        info.isFinished = sentenceBookInfo.userInfo.isFinished;
                        return info;
                    }
                });
    }

    /**
     * Each indicator helper null-checks the field, so calling it before onCreate assigns the
     * indicator does nothing.
     */
    private void showIndicatorLoading() {
        if (indicator != null) {
            indicator.showLoading();
        }
    }

    private void showIndicatorContent() {
        if (indicator != null) {
            indicator.showContent();
        }
    }

    private void showIndicatorError() {
        if (indicator != null) {
            indicator.showError();
        }
    }

    /**
     * Launches the installed app for packageName. If none is installed, it opens the app's store
     * page through a market: URI instead. Any exception from that fallback, such as no store app
     * to handle it, is caught and ignored, so the tap then has no visible effect.
     */
    public void openApp(String packageName) {
        // 查找对应包名的应用
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // 如果应用不存在，则跳转到应用市场
            try {
                Uri uri = Uri.parse("market://details?id=" + packageName);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {}
        } else {
            startActivity(intent);
        }
    }

    /**
     * Keys must match those read in onCreate.
     */
    public static Intent createIntent(Context context, String bookId, String examId) {
        Intent intent = new Intent(context, TrainingBookListActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("exam_id", examId);
        return intent;
    }


}
