/*
 * Shows one intensive-reading chapter with its quizzes, fetched in a fixed chain. openArticle gets
 * the content, then loadQuizzes, then loadAnswers, then loadLanguagePoints for a chapter already
 * finished; each step starts only after the previous one succeeds, and the chain ends in
 * showArticle. Every request runs on the io scheduler, delivers on the main thread and is dropped
 * when the activity is destroyed. Any failure stops the chain in onLoadFailure. submitAnswer saves
 * answers as they are picked, and finishReading closes the chapter and opens the analysis screen.
 */
package com.solvilix.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.reader.R;
import com.solvilix.reader.action.panel.ActionPanelQuestionLayout;
import com.solvilix.reader.b.QuizPanelController;
import com.solvilix.reader.common.api.client.ArticleService;
import com.solvilix.reader.common.api.client.ReadingService;
import com.solvilix.reader.event.ArticleFinishedEvent;
import com.solvilix.reader.event.BookProgressEvent;
import com.solvilix.reader.model.ArticleContent;
import com.solvilix.reader.model.ArticleXmlParser;
import com.solvilix.reader.model.IntensiveReadingSyncData;
import com.solvilix.reader.model.LanguagePoint;
import com.solvilix.reader.model.Quiz;
import com.solvilix.reader.model.TextParagraph;
import com.solvilix.reader.model.UserAnswers;
import com.solvilix.reader.session.TextStyle;
import com.solvilix.reader.view.ArticleLayout;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Intensive reading: a chapter with its quizzes; every answer the user picks is saved to the
 * server at once (submitAnswer).
 */
public class IntensiveReadingActivity extends ReadingActivity {

    /**
     * Extra keys written by fillIntent and read back by the getters below; the analysis subclass
     * builds its intent with the same keys, so both screens read the same extras.
     */
    static final String EXTRA_NAME = "name";
    static final String EXTRA_BOOK_ID = "book_id";
    static final String EXTRA_PRICE = "price";
    static final String EXTRA_ARTICLE_ID = "article_id";
    static final String EXTRA_PURCHASED = "purchased";

    /**
     * Id of the chapter now open; openArticle sets it before any request, so retryLoad and every
     * later request use it.
     */
    protected long articleId;
    protected ArticleContent content;
    /**
     * Never null once loadQuizzes succeeds, because a null response becomes an empty list;
     * showArticle relies on this when it calls isEmpty.
     */
    protected List<Quiz> quizzes;
    protected UserAnswers userAnswers;
    protected ArticleLayout articleLayout;
    /**
     * Fetched only when the loaded content says the chapter is finished; it is passed to the quiz
     * controller as it stands.
     */
    protected List<LanguagePoint> languagePoints;
    /**
     * A new controller is built on every showArticle, so a font change renders the chapter from
     * scratch.
     */
    protected QuizPanelController quizController;
    protected ActionPanelQuestionLayout questionLayout;
    private LinearLayout textContainer;
    private TextView titleView;
    private View finishButton;
    /**
     * The elapsedRealtime value in ms at the chapter's first showArticle; 0 means not yet shown.
     * It is kept across re-renders, so a font change does not restart the timer.
     */
    private long startedAt;

    public static Intent createIntent(Context context, String name, long bookId, int price, long articleId, boolean purchased) {
        return fillIntent(new Intent(context, IntensiveReadingActivity.class), name, bookId, price, articleId, purchased);
    }

    /**
     * Shared by this class's createIntent and the analysis screen's, so both carry the same five
     * extras; it returns the intent it was given.
     */
    static Intent fillIntent(Intent intent, String name, long bookId, int price, long articleId, boolean purchased) {
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_PRICE, price);
        intent.putExtra(EXTRA_ARTICLE_ID, articleId);
        intent.putExtra(EXTRA_PURCHASED, purchased);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = (TextView) findViewById(R.id.article_title);
        textContainer = (LinearLayout) findViewById(R.id.article_text_container);
        questionLayout = (ActionPanelQuestionLayout) findViewById(R.id.question_panel_layout);
        finishButton = findViewById(R.id.finish_reading);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishReading();
            }
        });
        // A tap on the text toggles the reading controls.
        textContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isControlsShown()) {
                    hideControls();
                } else {
                    showControls();
                }
            }
        });
        // The pause and word filter controls stay hidden on this screen.
        setPauseVisible(false);
        setWordsFilterVisible(false);
        // The article id defaults to 0 when the extra is missing. false is passed whatever the
        // chapter's state; the finished state is read from the loaded content instead.
        openArticle(getIntent().getLongExtra(EXTRA_ARTICLE_ID, 0), false);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_intensive_reading;
    }

    @Override
    public String getBookTitle() {
        return getIntent().getStringExtra(EXTRA_NAME);
    }

    @Override
    public long getBookId() {
        return getIntent().getLongExtra(EXTRA_BOOK_ID, 0);
    }

    /**
     * Reads the price extra; the same value is passed on to the analysis screen in finishReading.
     */
    @Override
    public int getBookType() {
        return getIntent().getIntExtra(EXTRA_PRICE, 0);
    }

    @Override
    public long getCurrentArticleId() {
        return articleId;
    }

    @Override
    public boolean checkPurchased() {
        return getIntent().getBooleanExtra(EXTRA_PURCHASED, false);
    }

    /**
     * Nothing on this screen needs adjusting when the controls show or hide.
     */
    @Override
    public void onControlsShowing() {
    }

    @Override
    public void onControlsHiding() {
    }

    @Override
    public void openArticle(long articleId, boolean isFinished) {
        this.articleId = articleId;
        // Resetting to 0 makes the next showArticle start the timer afresh for this chapter.
        startedAt = 0;
        showLoading();
        ArticleService.getInstance(this).getArticleContent(articleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ArticleContent>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<ArticleContent>() {
                    @Override
                    public void onSuccess(ArticleContent data) {
                        content = data;
                        // Quizzes are requested only after the content is stored, because
                        // loadAnswers later reads content.isFinished.
                        loadQuizzes();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        onLoadFailure(error);
                    }
                });
    }

    private void loadQuizzes() {
        ArticleService.getInstance(this).getQuizzes(articleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<Quiz>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<Quiz>>() {
                    @Override
                    public void onSuccess(List<Quiz> data) {
                        // A null list becomes an empty one, so showArticle can branch on isEmpty.
                        quizzes = data != null ? data : new ArrayList<Quiz>();
                        loadAnswers();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        onLoadFailure(error);
                    }
                });
    }

    private void loadAnswers() {
        ArticleService.getInstance(this).getUserAnswers(articleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<UserAnswers>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<UserAnswers>() {
                    @Override
                    public void onSuccess(UserAnswers data) {
                        userAnswers = data;
                        // A finished chapter needs its language points for the analysis panels
                        // before it can be shown; an unfinished one goes straight to showArticle.
                        if (content.isFinished) {
                            loadLanguagePoints();
                        } else {
                            showArticle();
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        onLoadFailure(error);
                    }
                });
    }

    /** The explanations shown in a finished chapter's analysis panels. */
    private void loadLanguagePoints() {
        ArticleService.getInstance(this).getLanguagePoints(articleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<LanguagePoint>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<LanguagePoint>>() {
                    @Override
                    public void onSuccess(List<LanguagePoint> data) {
                        languagePoints = data;
                        showArticle();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        onLoadFailure(error);
                    }
                });
    }

    /**
     * Common failure end for every load step. The loading state gives way to the content view, and
     * a toast with the error message appears only when handleException did not deal with the
     * error. retryLoad restarts the chain from openArticle.
     */
    private void onLoadFailure(RespException error) {
        showContent();
        if (!handleException(error)) {
            showErrorToast(error.getMessage());
        }
    }

    /**
     * Lays out the chapter text with its quiz slots and the answer panel; content, quizzes and
     * answers are loaded by then. A chapter type with no quiz view shows the plain text.
     */
    protected void showArticle() {
        titleView.setText(content.titleEn);
        // Only the first showing sets the start, so re-renders after a font change keep the
        // original start time.
        if (startedAt == 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
        // The finish button is shown for unfinished chapters only.
        finishButton.setVisibility(content.isFinished ? View.GONE : View.VISIBLE);
        // Clears the views of a previous render before the new controller adds its own.
        textContainer.removeAllViews();
        quizController = new QuizPanelController(this, textContainer, questionLayout);
        quizController.setContent(content, quizzes, userAnswers, languagePoints);
        // With no quizzes the controller renders its question view alone. Otherwise it refreshes
        // its quiz slots and recomputes completion from the loaded answers.
        if (quizzes.isEmpty()) {
            quizController.renderQuestionView();
        } else {
            quizController.refresh();
            quizController.updateCompletion();
        }
        // If the controller put views into the container, the chapter is shown through them and
        // the XML fallback is skipped.
        if (textContainer.getChildCount() > 0) {
            showContent();
            return;
        }
        TextParagraph parsed = null;
        // Fallback that parses the chapter's XML text. On a parse error a toast shows and the
        // finish button is hidden; an empty ArticleLayout is still added, so the screen leaves the
        // loading state.
        try {
            parsed = new ArticleXmlParser().parse(content.contentEn);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast("文章内容解析失败");
            finishButton.setVisibility(View.GONE);
        }
        textContainer.removeAllViews();
        articleLayout = new ArticleLayout(this);
        textContainer.addView(articleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (parsed != null) {
            articleLayout.layoutArticle(parsed);
        }
        showContent();
    }

    /** Saves the choices now picked for one quiz (an empty list clears its answer). */
    public void submitAnswer(long quizId, List<Long> choiceIds) {
        // The sync call takes a list; here it carries only this one quiz's choices.
        List<IntensiveReadingSyncData> data = new ArrayList<>();
        data.add(new IntensiveReadingSyncData(quizId, choiceIds));
        ArticleService.getInstance(this).syncQuizAnswers(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonElement>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    // Nothing is done on success.
                    @Override
                    public void onSuccess(JsonElement data) {
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // A failed save shows a toast, unless handleException dealt with it; the
                        // save is not retried.
                        if (!handleException(error)) {
                            showErrorToast(error.getMessage());
                        }
                    }
                });
    }

    /**
     * Finishes the chapter on the server with the answers saved so far; the finished chapter then
     * opens in the analysis screen, as the shelf opens a finished one.
     */
    private void finishReading() {
        showProgressDialog();
        // Whole seconds since the chapter was first shown, truncated. For example, a start at
        // 10,000 ms and a finish at 105,700 ms give 95 seconds.
        long usedSeconds = (SystemClock.elapsedRealtime() - startedAt) / 1000;
        // A fresh random UUID string goes with each attempt.
        ReadingService.getInstance(this).finishReading(articleId, UUID.randomUUID().toString(), usedSeconds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonElement>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        dismissProgressDialog();
                        // Both events are posted before the analysis screen opens: one for the
                        // finished chapter and one for the book's progress.
                        EventBusHelper.post(new ArticleFinishedEvent(getBookId(), articleId));
                        EventBusHelper.post(new BookProgressEvent(getBookId()));
                        // The analysis screen gets the same extras. This screen then finishes, so
                        // going back does not return to the unfinished view.
                        startActivity(IntensiveReadingAnlsActivity.createIntent(IntensiveReadingActivity.this,
                                getBookTitle(), getBookId(), getBookType(), articleId, checkPurchased()));
                        finish();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // On failure the dialog closes and the screen stays open, so the user can
                        // tap finish again.
                        dismissProgressDialog();
                        if (!handleException(error)) {
                            showErrorToast(error.getMessage());
                        }
                    }
                });
    }

    /** The answer panel was pulled down: the reading controls may show again. */
    public void onQuestionPanelCollapsed() {
    }

    @Override
    protected void retryLoad() {
        // Runs the whole load chain again, starting with the content request.
        openArticle(articleId, false);
    }

    @Override
    protected void onWordSizeChanged() {
        // Re-renders only once content and quizzes have loaded; before that there is nothing to
        // redraw.
        if (content != null && quizzes != null) {
            showArticle();
        }
    }

    @Override
    protected void setFontSize(int size) {
        // Stores the new size level in the shared TextStyle, then draws the chapter again.
        TextStyle.getInstance().setTextSizeLevel(size);
        onWordSizeChanged();
    }
}
