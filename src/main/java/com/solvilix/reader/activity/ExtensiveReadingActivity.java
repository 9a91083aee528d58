/*
 * Shows one chapter of a book as parsed text and lets the user finish it. openArticle fetches a
 * chapter's content. showArticle parses its XML into a fresh ArticleLayout, starts the reading
 * timer for new content and calls loadWords, whose three requests mark learned words, unlearned
 * words and word groups as each answers. finishReading enforces the chapter's minimum reading
 * time, reports completion, posts progress events and replaces this screen with the chapter's
 * reviews. The base class drives retry, filter and font changes through the overridden hooks,
 * which reload or re-render from the state kept in the fields.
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
import com.solvilix.commons.reader.activity.ArticleReviewActivity;
import com.solvilix.reader.R;
import com.solvilix.reader.common.api.client.ReadingService;
import com.solvilix.reader.event.ArticleFinishedEvent;
import com.solvilix.reader.event.BookProgressEvent;
import com.solvilix.reader.model.ArticleContent;
import com.solvilix.reader.model.ArticleXmlParser;
import com.solvilix.reader.model.Match;
import com.solvilix.reader.model.TextParagraph;
import com.solvilix.reader.model.WordGroup;
import com.solvilix.reader.session.RenderPrefs;
import com.solvilix.reader.session.TextStyle;
import com.solvilix.reader.view.ArticleLayout;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Extensive reading: one chapter of a book after another, as plain text with the user's learned
 * and unlearned words marked, and "finish reading" at the end of each chapter.
 */
public class ExtensiveReadingActivity extends ReadingActivity {

    static final String EXTRA_NAME = "name";
    static final String EXTRA_BOOK_ID = "book_id";
    static final String EXTRA_PRICE = "price";
    static final String EXTRA_ARTICLE_ID = "article_id";
    static final String EXTRA_PURCHASED = "purchased";

    /**
     * Chapter currently requested. It is set before its content arrives, so retryLoad asks for the
     * same chapter after a failure.
     */
    private long articleId;
    /**
     * Last successfully loaded chapter, null until the first response. finishReading and
     * onWordSizeChanged do nothing while it is null.
     */
    private ArticleContent content;
    private ArticleLayout articleLayout;
    private LinearLayout textContainer;
    private TextView titleView;
    private View finishButton;
    /**
     * elapsedRealtime in milliseconds when the current content was first shown, used to compute
     * the reading time sent on finish.
     */
    private long startedAt;
    /**
     * Matches from the last successful word requests, null until each answers. They are kept so
     * filter changes can reapply them without a new request.
     */
    private List<Match> learnedWords;
    private List<Match> unlearnedWords;

    public static Intent createIntent(Context context, String name, long bookId, int price, long articleId, boolean purchased) {
        Intent intent = new Intent(context, ExtensiveReadingActivity.class);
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
        finishButton = findViewById(R.id.finish_reading);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishReading();
            }
        });
        textContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });
        setPauseVisible(false);
        // An intent without an article id opens article 0.
        openArticle(getIntent().getLongExtra(EXTRA_ARTICLE_ID, 0), false);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_extensive_reading;
    }

    @Override
    public String getBookTitle() {
        return getIntent().getStringExtra(EXTRA_NAME);
    }

    @Override
    public long getBookId() {
        return getIntent().getLongExtra(EXTRA_BOOK_ID, 0);
    }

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

    @Override
    public void onControlsShowing() {
    }

    @Override
    public void onControlsHiding() {
    }

    @Override
    public void openArticle(long articleId, boolean isFinished) {
        this.articleId = articleId;
        // The screen is built again from its intent (night mode): it names the chapter being read.
        getIntent().putExtra(EXTRA_ARTICLE_ID, articleId);
        // The loading state ends in showArticle on success, or through showContent on failure.
        showLoading();
        ReadingService.getInstance(this).getArticleContent(articleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ArticleContent>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<ArticleContent>() {
                    @Override
                    public void onSuccess(ArticleContent data) {
                        showArticle(data);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        showContent();
                        if (!handleException(error)) {
                            showErrorToast(error.getMessage());
                        }
                    }
                });
    }

    private void showArticle(ArticleContent data) {
        // Compared by reference: re-rendering the same object after a font change keeps the timer,
        // while any fresh response, even for the same chapter, restarts it.
        if (data != content) {
            startedAt = SystemClock.elapsedRealtime();
        }
        content = data;
        titleView.setText(data.titleEn);
        TextParagraph parsed = null;
        // On a parse error parsed stays null. The container still gets an empty layout and the
        // finish button is hidden, so the chapter cannot be finished from this view.
        try {
            parsed = new ArticleXmlParser().parse(data.contentEn);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast("文章内容解析失败");
        }
        // A new layout replaces the old one on each render, dropping earlier marks; loadWords
        // below requests them again for this layout.
        textContainer.removeAllViews();
        articleLayout = new ArticleLayout(this);
        textContainer.addView(articleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (parsed != null) {
            articleLayout.layoutArticle(parsed);
        }
        // Example: a chapter already finished, or one that failed to parse, hides the button; an
        // unfinished chapter that parsed shows it.
        finishButton.setVisibility(data.isFinished || parsed == null ? View.GONE : View.VISIBLE);
        showContent();
        loadWords(data.id);
    }

    /** Marks the learned and unlearned words and the phrase groups once they arrive. */
    private void loadWords(final long id) {
        // The three requests run independently and may answer in any order. Failures are ignored
        // and simply leave that kind of mark off the text.
        ReadingService service = ReadingService.getInstance(this);
        service.getMatches(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<Match>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<Match>>() {
                    @Override
                    public void onSuccess(List<Match> data) {
                        learnedWords = data;
                        // Whichever list answers first renders what is available; the other is
                        // applied when it arrives.
                        renderWords();
                    }

                    @Override
                    public void onFailure(RespException error) {
                    }
                });
        service.getUnlearnedMatches(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<Match>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<Match>>() {
                    @Override
                    public void onSuccess(List<Match> data) {
                        unlearnedWords = data;
                        renderWords();
                    }

                    @Override
                    public void onFailure(RespException error) {
                    }
                });
        service.getArticleAnnotations(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<WordGroup>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<WordGroup>>() {
                    @Override
                    public void onSuccess(List<WordGroup> data) {
                        // The word groups go to whichever layout is current when the response
                        // arrives.
                        if (articleLayout != null && data != null) {
                            articleLayout.setWordGroupList(data);
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                    }
                });
    }

    private void renderWords() {
        // No layout exists before the first chapter is shown.
        if (articleLayout == null) {
            return;
        }
        // Only sets the marks the preferences allow and never clears them; onFilterChanged does
        // that by passing empty lists.
        if (learnedWords != null && RenderPrefs.isRenderLearned(this)) {
            articleLayout.setLearnedWords(learnedWords);
        }
        if (unlearnedWords != null && RenderPrefs.isRenderUnlearned(this)) {
            articleLayout.setUnLearnedWords(unlearnedWords);
        }
    }

    private void finishReading() {
        if (content == null) {
            return;
        }
        // Example: started at 10,000 ms and now 95,500 ms gives 85 seconds, with the half second
        // dropped by integer division. With minUsedSeconds 120 the dialog shows and nothing is
        // sent.
        long usedSeconds = (SystemClock.elapsedRealtime() - startedAt) / 1000;
        if (usedSeconds < content.minUsedSeconds) {
            showMessageDialog("再读一会儿吧，读完全文才能完成阅读");
            return;
        }
        showProgressDialog();
        // A new random id string is generated on every attempt, so a retry after a failure sends a
        // different one.
        ReadingService.getInstance(this).finishReading(articleId, UUID.randomUUID().toString(), usedSeconds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonElement>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        dismissProgressDialog();
                        // Marking the content finished keeps the button hidden if this chapter is
                        // rendered again.
                        content.isFinished = true;
                        finishButton.setVisibility(View.GONE);
                        // Both events carry the book id from the intent and are posted before this
                        // screen is replaced.
                        EventBusHelper.post(new ArticleFinishedEvent(getBookId(), articleId));
                        EventBusHelper.post(new BookProgressEvent(getBookId()));
                        showToast("已完成本章阅读");
                        // As the span reader does: the chapter's reviews open in this page's place.
                        String title = StringUtils.isNotBlank(content.titleCn) ? content.titleCn : content.titleEn;
                        startActivity(ArticleReviewActivity.createIntent(ExtensiveReadingActivity.this,
                                (int) articleId, "", "", content.originalUrl, title));
                        // Finishing after startActivity removes this chapter from the back stack,
                        // so going back from the reviews does not return here.
                        finish();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        dismissProgressDialog();
                        if (!handleException(error)) {
                            showErrorToast(error.getMessage());
                        }
                    }
                });
    }

    private void toggleControls() {
        if (isControlsShown()) {
            hideControls();
        } else {
            showControls();
        }
    }

    @Override
    protected void retryLoad() {
        // Reloads the chapter named by articleId, which may be one whose load failed.
        openArticle(articleId, false);
    }

    @Override
    protected void onFilterChanged() {
        if (articleLayout != null) {
            // Empty lists clear the marks of a kind that is switched off or not yet loaded.
            articleLayout.setLearnedWords(RenderPrefs.isRenderLearned(this) && learnedWords != null ? learnedWords : new java.util.ArrayList<Match>());
            articleLayout.setUnLearnedWords(RenderPrefs.isRenderUnlearned(this) && unlearnedWords != null ? unlearnedWords : new java.util.ArrayList<Match>());
        }
    }

    @Override
    protected void onWordSizeChanged() {
        // Rebuilds the whole layout from the same content object, which keeps the reading timer
        // and requests the word marks again.
        if (content != null) {
            showArticle(content);
        }
    }

    @Override
    protected void setFontSize(int size) {
        TextStyle.getInstance().setTextSizeLevel(size);
        onWordSizeChanged();
    }
}
