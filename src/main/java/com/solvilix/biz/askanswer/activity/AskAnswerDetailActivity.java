/*
 * Shows one answer to a question, with its comments below, and lets the user look up words, vote,
 * comment and share. The answer arrives as JSON in the launching intent, built by createIntent.
 * onCreate parses it, builds the headers, comment list, bottom bar and share menu, and then starts
 * the first load. LoadingRecyclerView pulls pages through loadComments; page 1 also fetches the
 * user's own comment and the pinned comment and puts them at the top. The answer object, the
 * comments list with its id set, and replyTo are shared by the load, vote and comment flows. Vote
 * and comment-count changes are posted as events.
 */
package com.solvilix.biz.askanswer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.api.ask.AskApi;
import com.solvilix.api.ask.model.AskAnswer;
import com.solvilix.api.ask.model.AskAnswerComment;
import com.solvilix.api.ask.model.AskAnswerCommentPage;
import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.base.http.exception.SBRespException;
import com.solvilix.biz.askanswer.CountFormatter;
import com.solvilix.biz.askanswer.R;
import com.solvilix.biz.askanswer.adapter.CommentListAdapter;
import com.solvilix.biz.askanswer.event.AnswerVoteEvent;
import com.solvilix.biz.askanswer.event.CommentCountEvent;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.cview.loading.LoadingRecyclerView;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.util.GeneralUtils;
import com.solvilix.biz.misc.widget.ShareMenuController;
import com.solvilix.biz.sns.QqShare;
import com.solvilix.biz.sns.SnsShareRouter;
import com.solvilix.biz.sns.WxShare;
import com.solvilix.biz.studyroom.common.tag.PagedListPresenter;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.biz.wordsearching.WordSearchingPanel;
import com.solvilix.biz.wordsearching.WordSearchingView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.functions.Func3;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.Subscription;

/**
 * Receives the adapter's vote and report taps as positions that index into comments.
 */
public class AskAnswerDetailActivity extends SnapshotFeedbackActivity implements CommentListAdapter.CommentActionListener {

    /**
     * Parsed once in onCreate and then changed in place by updateVote and addNewComment. The
     * bottom bar's counts and vote state are read from its fields.
     */
    private AskAnswer answer;

    private View commentHeader;
    private View noCommentHeader;
    private LoadingRecyclerView commentList;
    private CommentListAdapter commentAdapter;

    private View voteContainer;
    private View commentInputBox;
    private EditText inputBox;
    private TextView voteNum;
    private TextView commentNum;
    private ImageView voteImage;

    /**
     * The current user's own comment, if known. It is set from fetchMyComment during a page 1
     * load, or after a successful send. While it is non-null, opening the input box pre-fills its
     * body and sending calls updateComment instead of createComment.
     */
    private AskAnswerComment replyTo;
    /**
     * Holds the ids of the entries in comments, and is cleared and filled together with it.
     * appendComments uses it to skip any comment whose id is already listed.
     */
    private Set<String> commentIds = new HashSet<>();
    /**
     * The single list given to the adapter. The positions in onVoteClicked and onReportClicked
     * index into it.
     */
    private List<AskAnswerComment> comments = new ArrayList<>();

    private WordSearchingPanel wordSearcher;
    /**
     * Holds the two word-clickable header views, so a tap in one clears the other and closing the
     * panel clears both.
     */
    private List<WordSearchingView> wordViews = new ArrayList<>();

    private ShareMenuController shareDialog;

    /**
     * Key for the answer's JSON string: written by createIntent, read in onCreate.
     */
    private static final String EXTRA_ANSWER = "ask_answer_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_ask_answer_activity_ask_answer_detail);

        // This parse has to come before initHeaders and initBottomBar, because both read fields of
        // answer.
        answer = Model.fromJson(getIntent().getStringExtra(EXTRA_ANSWER), AskAnswer.class);

        wordSearcher = new WordSearchingPanel(this);
        wordSearcher.setListener(new WordSearchingPanel.PanelStateListener() {
            @Override
            public void onPanelOpened(View view) {
            }

            @Override
            public void onPanelDragged(View view) {
            }

            @Override
            public void onPanelClosed(View view) {
                // A null argument matches no view, so every registered word view is reset when the
                // lookup panel closes.
                resetWordViewsExcept((View) null);
            }
        });

        initHeaders();
        initCommentList();
        initBottomBar();
        initShareMenu();

        // Loading starts only after the list, its listener and the bottom bar have been created.
        // (No bus registration: this screen only posts events and has no handler, and EventBus
        // refuses to register a subscriber without one.)
        commentList.refresh();
    }

    @Override
    public void onBackPressed() {
        // While the word panel is not closed, back goes to the panel call and the screen stays
        // open.
        if (!wordSearcher.isPanelClosed()) {
            wordSearcher.expandPanel();
            return;
        }

        // In comment input mode, back swaps the input box for the vote bar. Only a press in
        // neither state reaches super and leaves.
        if (commentInputBox.getVisibility() == View.VISIBLE) {
            //in comment input mode
            commentInputBox.setVisibility(View.GONE);
            voteContainer.setVisibility(View.VISIBLE);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.biz_ask_answer_actionbar_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            if (shareDialog != null) {
                // Anchors the share menu to the action bar item's view.
                shareDialog.show(findViewById(R.id.share));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initHeaders() {
        // Both headers are inflated without a parent. They are attached to the list later, in
        // showPage.
        commentHeader = LayoutInflater.from(this).inflate(
                R.layout.biz_ask_answer_item_comment_list_detail_header, null);
        noCommentHeader = LayoutInflater.from(this).inflate(
                R.layout.biz_ask_answer_item_comment_list_no_comment_header, null);

        // The question title and the answer body are both word-clickable. A tap resets the other
        // view's selection and then runs a lookup for the word.
        WordSearchingView titleView = (WordSearchingView) commentHeader.findViewById(R.id.question_title);
        titleView.setWordClickable(true);
        titleView.setContent(answer.question);
        titleView.setOnWordClickListener(new WordSearchingView.OnWordClickListener() {
            @Override
            public void onWordClick(View view, String word) {
                resetWordViewsExcept(view);
                wordSearcher.search(word);
            }
        });

        WordSearchingView answerView = (WordSearchingView) commentHeader.findViewById(R.id.question_answer);
        answerView.setWordClickable(true);
        answerView.setContent(answer.body);
        answerView.setOnWordClickListener(new WordSearchingView.OnWordClickListener() {
            @Override
            public void onWordClick(View view, String word) {
                resetWordViewsExcept(view);
                wordSearcher.search(word);
            }
        });

        // Registers both views so resetWordViewsExcept can reach them.
        wordViews.add(titleView);
        wordViews.add(answerView);
    }

    private void initCommentList() {
        commentList = (LoadingRecyclerView) findViewById(R.id.comment_list);
        commentAdapter = new CommentListAdapter(this, this);
        commentList.setAdapter(commentAdapter);
        // LoadingRecyclerView drives this presenter. It asks for pages with requestPage and passes
        // results to showPage (rebuild) or appendPage (add). Lifecycle binding happens inside
        // loadComments, so bindSubscription is left empty.
        commentList.setListener(new PagedListPresenter<AskAnswerCommentPage>() {

            @Override
            public void bindSubscription(Subscription subscription) {

            }

            @Override
            public Observable<AskAnswerCommentPage> requestPage(int page) {
                return loadComments(page);
            }

            @Override
            public int extractTotal(AskAnswerCommentPage askAnswerCommentPage) {
                return askAnswerCommentPage.total;
            }

            @Override
            public int extractPageSize(AskAnswerCommentPage askAnswerCommentPage) {
                // The page size is the number of objects actually returned. On page 1 this
                // includes anything loadComments added: for example, 20 comments plus a pinned
                // comment and the user's own gives 22.
                return askAnswerCommentPage.objects.size();
            }

            @Override
            public void appendPage(AskAnswerCommentPage askAnswerCommentPage) {
                appendComments(askAnswerCommentPage.objects);
            }

            @Override
            public void showPage(AskAnswerCommentPage askAnswerCommentPage) {
                // The detail header always comes first. An empty page adds the no-comment header
                // below it, and a non-empty page removes that header if an earlier refresh left it
                // there.
                commentList.addHeaderView(commentHeader);
                if (askAnswerCommentPage.objects.isEmpty()) {
                    commentList.addHeaderView(noCommentHeader);
                } else if (commentList.hasHeaderView(noCommentHeader)) {
                    commentList.removeHeaderView(noCommentHeader);
                }
                // The list and the id set are cleared together. This keeps the set matching the
                // list, so the rebuilt list neither keeps stale entries nor drops ids wrongly as
                // duplicates.
                comments.clear();
                commentIds.clear();
                appendComments(askAnswerCommentPage.objects);
            }
        });
    }

    // Adds comments that are not listed yet
    private void appendComments(List<AskAnswerComment> list) {
        // A null or empty list leaves everything untouched, including the adapter. Order is kept,
        // and the first occurrence of an id wins: with a and b listed, an incoming b, c appends
        // only c.
        if (list != null && !list.isEmpty()) {
            for (AskAnswerComment comment : list) {
                if (!commentIds.contains(comment.id)) {
                    comments.add(comment);
                    commentIds.add(comment.id);
                }
            }
            commentAdapter.setItems(comments);
        }
    }

    private void resetWordViewsExcept(View view) {
        // Compares by reference, so the view that was just tapped keeps its selection.
        for (WordSearchingView v : wordViews) {
            if (v != null && v != view) {
                v.reset();
            }
        }
    }

    private void initBottomBar() {
        voteContainer = findViewById(R.id.comment_vote_container);
        commentInputBox = findViewById(R.id.comment_input_box);
        // The bar starts in vote mode; the input box only appears after the comment tab is tapped.
        commentInputBox.setVisibility(View.GONE);

        voteImage = (ImageView) findViewById(R.id.vote_image);
        voteNum = (TextView) findViewById(R.id.vote_num);
        commentNum = (TextView) findViewById(R.id.comment_num);

        voteNum.setText(CountFormatter.formatCount(answer.numVote));
        commentNum.setText(CountFormatter.formatCount(answer.numComment));

        inputBox = (EditText) commentInputBox.findViewById(R.id.input_box_content);

        // Picks the same icon and colour pair that updateVote uses for each state.
        if (answer.voted) {
            voteImage.setImageResource(R.drawable.biz_ask_answer_icon_vote);
            voteNum.setTextColor(getResources().getColor(R.color.color_2c9_cyan));
        } else {
            voteImage.setImageResource(R.drawable.biz_ask_answer_icon_unvote);
            voteNum.setTextColor(getResources().getColor(R.color.color_aaa_gray));
        }

        findViewById(R.id.tab_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show comment input box
                voteContainer.setVisibility(View.GONE);
                commentInputBox.setVisibility(View.VISIBLE);
                // When the user already has a comment, its text is pre-filled, so sending edits it
                // rather than adding another.
                if (replyTo != null) {
                    inputBox.setText(replyTo.body);
                }
                // Raises the keyboard for the input box and then gives the text field focus.
                GeneralUtils.showKeyboard(commentInputBox);
                inputBox.requestFocus();
            }
        });

        findViewById(R.id.tab_vote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vote();
            }
        });

        ImageView setView = (ImageView) commentInputBox.findViewById(R.id.input_box_send);
        setView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    private void initShareMenu() {
        // Routes each share target to its helper. WeChat chat and Moments share one method and
        // differ only by the timeline flag.
        shareDialog = new ShareMenuController(this, false) {
            @Override
            public void onShareWeibo() {
                shareToWeibo();
            }

            @Override
            public void onShareWechat() {
                shareToWechat(false);
            }

            @Override
            public void onShareMoments() {
                shareToWechat(true);
            }

            @Override
            public void onShareQzone() {
                shareToQzone();
            }

            @Override
            public void onCopyLink() {

            }
        };
    }

    private Observable<AskAnswerCommentPage> loadComments(int page) {
        // Starts from the plain comment page request. The pinned-comment and own-comment requests
        // are built alongside it, but only page 1 combines them.
        Observable<AskAnswerCommentPage> result = AskApi.getInstance(this).fetchComments(answer.id, page);
        Observable<AskAnswerComment> pinnedComment = AskApi.getInstance(this).fetchPinnedComment(answer.id)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends AskAnswerComment>>() {
                    @Override
                    public Observable<? extends AskAnswerComment> call(Throwable throwable) {
                        if (throwable instanceof SBRespException && ((SBRespException) throwable).getStatusCode() == 404) {
                            return Observable.just(null);
                        }
                        return Observable.error(throwable);
                    }
                });

        // doOnNext stores the user's own comment in replyTo as soon as it arrives, before the zip
        // runs. A 404 is then turned into null in the same way as for the pinned comment.
        Observable<AskAnswerComment> writeComment = AskApi.getInstance(this).fetchMyComment(answer.id).doOnNext(new Action1<AskAnswerComment>() {
            @Override
            public void call(AskAnswerComment comment) {
                AskAnswerDetailActivity.this.replyTo = comment;
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends AskAnswerComment>>() {
            @Override
            public Observable<? extends AskAnswerComment> call(Throwable throwable) {
                if (throwable instanceof SBRespException && ((SBRespException) throwable).getStatusCode() == 404) {
                    return Observable.just(null);
                }
                return Observable.error(throwable);
            }
        });

        // On page 1 the three results are zipped together. The pinned comment is inserted at index
        // 0 first and the user's own comment after it, so the own comment ends up first. For
        // example, [c1, c2] with own o and pinned p becomes [o, p, c1, c2].
        if (page == 1) {
            result = Observable.zip(result, writeComment, pinnedComment, new Func3<AskAnswerCommentPage, AskAnswerComment, AskAnswerComment, AskAnswerCommentPage>() {
                @Override
                public AskAnswerCommentPage call(AskAnswerCommentPage askAnswerCommentPage, AskAnswerComment ownComment, AskAnswerComment pinnedComment) {
                    if (pinnedComment != null) {
                        askAnswerCommentPage.objects.add(0, pinnedComment);
                    }
                    if (ownComment != null) {
                        askAnswerCommentPage.objects.add(0, ownComment);
                    }
                    return askAnswerCommentPage;
                }
            });
        }

        // Unsubscribes when the activity is destroyed, so a late page is not delivered to a
        // finished screen.
        return result.compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY));
    }

    private void vote() {
        // The state is captured before the request, so the success handler flips from the state
        // the request was chosen for, even if answer changes meanwhile.
        final boolean voted = answer.voted;
        Observable<JsonElement> request;
        if (voted) {
            request = AskApi.getInstance(this).unvoteAnswer(answer.id);
        } else {
            request = AskApi.getInstance(this).voteAnswer(answer.id);
        }
        // On success the loading indicator is dismissed after the UI update. On failure the error
        // goes to handleException, and only if that doesn't handle it is the message toasted.
        showLoading();
        request.compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {

                    @Override
                    public void onSuccess(JsonElement element) {
                        updateVote(voted);
                        dismissLoading();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }

    /**
     * Takes the state from before the request and inverts it, adjusting the count by one. For
     * example, voted=false with numVote=9 becomes voted=true, 10, with the cyan icon. The new
     * count and state are then posted as an AnswerVoteEvent.
     */
    private void updateVote(boolean voted) {
        answer.voted = !voted;
        if (answer.voted) {
            answer.numVote += 1;
            voteImage.setImageResource(R.drawable.biz_ask_answer_icon_vote);
            voteNum.setText(CountFormatter.formatCount(answer.numVote));
            voteNum.setTextColor(getResources().getColor(R.color.color_2c9_cyan));
        } else {
            answer.numVote -= 1;
            voteImage.setImageResource(R.drawable.biz_ask_answer_icon_unvote);
            voteNum.setText(CountFormatter.formatCount(answer.numVote));
            voteNum.setTextColor(getResources().getColor(R.color.color_aaa_gray));
        }
        EventBusHelper.post(new AnswerVoteEvent(answer.id, answer.numVote, answer.voted));
    }

    private void sendComment() {
        // Trims the input first, so input that is only spaces gets a prompt toast and sends no
        // request.
        String commentBody = StringUtils.trimToEmpty(inputBox.getText().toString());
        if (StringUtils.isBlank(commentBody)) {
            toast("请输入评论内容");
        } else {
            Observable<AskAnswerComment> request;
            // With a known own comment, that comment is updated by its id; otherwise a new comment
            // is created on the answer.
            if (replyTo != null) {
                request = AskApi.getInstance(this).updateComment(replyTo.id, commentBody);
            } else {
                request = AskApi.getInstance(this).createComment(answer.id, commentBody);
            }
            showLoading();
            request.subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                    .subscribe(new SBRespHandler<AskAnswerComment>() {
                        @Override
                        public void onSuccess(AskAnswerComment askAnswerComment) {
                            addNewComment(askAnswerComment);
                            toast("评论成功!");
                            dismissLoading();
                        }

                        @Override
                        public void onFailure(RespException error) {
                            if (!handleException(error)) {
                                toast(error.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * replyTo becomes the returned comment, so later sends edit it. If the first listed comment
     * has the same user id, it is replaced in place and the count is unchanged. Otherwise the
     * comment goes to the top and the count rises: for example, 5 becomes 6.
     */
    private void addNewComment(AskAnswerComment comment) {
        replyTo = comment;
        // This relies on page 1 placing the user's own comment at index 0. An edit then replaces
        // that entry instead of adding a second one.
        if (comments.isEmpty() || !comments.get(0).user.id.equals(comment.user.id)) {
            answer.numComment = answer.numComment + 1;
            comments.add(0, comment);
        } else {
            comments.set(0, comment);
        }
        // The first comment on an empty list removes the empty-state header.
        if (commentList.hasHeaderView(noCommentHeader)) {
            commentList.removeHeaderView(noCommentHeader);
        }
        // Returns the bar to vote mode after a successful send.
        voteContainer.setVisibility(View.VISIBLE);
        commentInputBox.setVisibility(View.GONE);
        commentAdapter.setItems(comments);
        commentNum.setText(CountFormatter.formatCount(answer.numComment));
        // Posts the new comment count as a CommentCountEvent.
        EventBusHelper.post(new CommentCountEvent(answer.id, answer.numComment));
    }

    //CommentActionListener
    @Override
    public void onVoteClicked(int position) {
        // Positions outside the current list are ignored, so a tap on a stale row sends nothing.
        if (position >= 0 && position < comments.size()) {
            final AskAnswerComment comment = comments.get(position);
            Observable<JsonElement> request;
            // The comment's own voted flag chooses unvote or vote. On success the same object is
            // toggled, its count moves by one, and the adapter is refreshed from comments.
            if (comment.voted) {
                request = AskApi.getInstance(this).unvoteComment(comment.id);
            } else {
                request = AskApi.getInstance(this).voteComment(comment.id);
            }
            showLoading();
            request.subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SBRespHandler<JsonElement>() {

                        @Override
                        public void onSuccess(JsonElement element) {
                            if (comment.voted) {
                                comment.voted = false;
                                comment.numVote -= 1;
                            } else {
                                comment.voted = true;
                                comment.numVote += 1;
                            }
                            commentAdapter.setItems(comments);
                            dismissLoading();
                        }

                        @Override
                        public void onFailure(RespException error) {
                            if (!handleException(error)) {
                                toast(error.getMessage());
                            }
                        }
                    });
        }
    }

    @Override
    public void onReportClicked(int position) {
        if (position >= 0 && position < comments.size()) {
            // The comment's report URL is URL-encoded as UTF-8 and passed as the report_url query
            // parameter of the report web page. Every Java platform supports UTF-8, so the catch
            // block does not run in practice.
            String reportUrl = comments.get(position).reportUrl;
            try {
                startActivity(SolvilixWebPageActivity.createIntent(this, "https://www.wordapp.example/web/report?report_url=" + URLEncoder.encode(reportUrl, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void shareToQzone() {
        // Each share helper uses shareText as both title and description, and each network has its
        // own URL in shareUrls.
        if (answer != null) {
            String text = answer.shareText;
            QqShare.getInstance().shareToQzoneDefaultImage(this, text, text,
                    answer.shareUrls.qzone);
        }
    }

    private void shareToWechat(boolean timeline) {
        if (answer != null) {
            String text = answer.shareText;
            // The last argument is the inverse of timeline: true for a chat share, false for
            // Moments.
            WxShare.getInstance().shareWebpage(this, text, text,
                    answer.shareUrls.wechat, !timeline);
        }
    }

    private void shareToWeibo() {
        if (answer != null) {
            SnsShareRouter.share(this, answer.shareText, answer.shareUrls.weibo);
        }
    }

    /**
     * Serializes the answer to JSON under EXTRA_ANSWER, which is the form onCreate parses back.
     */
    public static Intent createIntent(Context context, AskAnswer answer) {
        Intent intent = new Intent(context, AskAnswerDetailActivity.class);
        intent.putExtra(EXTRA_ANSWER, Model.toJson(answer));
        return intent;
    }
}
