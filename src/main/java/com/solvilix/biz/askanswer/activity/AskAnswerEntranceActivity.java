/*
 * Shows one featured question and answer loaded from AskService, plus an image loaded from
 * SoupService, with controls to vote, open the answer's detail screen, open the full list and
 * share. onCreate wires the views and listeners, starts both loads and registers with
 * EventBusHelper; onDestroy unregisters. The loaded AskAnswer is kept in the answer field, which
 * vote, the share methods and the two event handlers read and change, and which the share methods
 * and event handlers skip while it is still null. Each request runs on the io scheduler, delivers
 * on the main thread and is bound to the DESTROY event.
 */
package com.solvilix.biz.askanswer.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.api.ask.AskService;
import com.solvilix.api.ask.model.AskAnswer;
import com.solvilix.api.soup.SoupService;
import com.solvilix.api.soup.model.Soup;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.askanswer.CountFormatter;
import com.solvilix.biz.askanswer.R;
import com.solvilix.biz.askanswer.event.CommentCountEvent;
import com.solvilix.biz.askanswer.event.VoteEvent;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.common.util.WebUrlDispatcher;
import com.solvilix.biz.misc.widget.ShareMenuController;
import com.solvilix.biz.sns.QqShare;
import com.solvilix.biz.sns.SnsShareRouter;
import com.solvilix.biz.sns.WxShare;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AskAnswerEntranceActivity extends SnapshotFeedbackActivity {

    private IndicatorWrapper indicator;
    private TextView titleView;
    private TextView answerView;
    private TextView commentView;
    private TextView voteView;
    private ImageView soupView;
    /**
     * Null until loadAnswer succeeds; each successful load, including a retry from the failure
     * view, replaces it.
     */
    private AskAnswer answer;

    private ShareMenuController shareHelper;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_ask_answer_activity_ask_answer_entrace);

        titleView = (TextView) findViewById(R.id.question_title);
        answerView = (TextView) findViewById(R.id.question_answer);
        commentView = (TextView) findViewById(R.id.question_comment);
        voteView = (TextView) findViewById(R.id.question_vote);
        voteView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                vote();
            }
        });
        soupView = (ImageView) findViewById(R.id.soup);
        soupView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The tag is the soup url stored by loadSoup's success handler.
                String url = (String) v.getTag();
                WebUrlDispatcher.dispatch(AskAnswerEntranceActivity.this, url);
            }
        });
        findViewById(R.id.more_ask_answer).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(AskAnswerEntranceActivity.this, AskAnswerListActivity.class));
            }
        });

        indicator = (IndicatorWrapper) findViewById(R.id.indicator);
        // Retrying from the failure state reloads only the answer; the soup image is not requested
        // again.
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override public void onHandleFailure() {
                loadAnswer();
            }
        });

        findViewById(R.id.ask_answer).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Passes whatever answer is held at click time.
                startActivity(AskAnswerDetailActivity.createIntent(AskAnswerEntranceActivity.this, answer));
            }
        });

        // Each share callback delegates to a method below that does nothing while answer is null;
        // cancelling does nothing.
        shareHelper = new ShareMenuController(this, false) {
            @Override public void onShareWeibo() {
                shareToWeibo();
            }
            @Override public void onShareWechat() {
                shareToWechat(false);
            }
            @Override public void onShareMoments() {
                shareToWechat(true);
            }
            @Override public void onShareQzone() {
                shareToQzone();
            }
            public void onShareCancel() {}

        };

        // Both requests start together; only the answer load drives the indicator, and the soup
        // load updates the image quietly.
        loadAnswer();
        loadSoup();
        EventBusHelper.register(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.biz_ask_answer_actionbar_entrance, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        // The share item counts as consumed even when shareHelper is null; the popup is anchored
        // to the menu item's view found by the same id.
        if (item.getItemId() == R.id.share) {
            if (shareHelper != null) {
                shareHelper.show(findViewById(R.id.share));
            }
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    private void vote() {
        // Captured before the request so the success handler flips the state as it was at click
        // time, even if a VoteEvent changes answer.voted meanwhile.
        final boolean voted = answer.voted;
        // Toggle: an answer already voted sends unvote, otherwise vote.
        Observable<JsonElement> observable = voted ?
                AskService.getInstance(this).unvote(answer.id) :
                AskService.getInstance(this).vote(answer.id);
        showLoading();
        observable
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SBRespHandler<JsonElement>() {
                @Override public void onSuccess(JsonElement jsonElement) {
                    // Example: voted false and numVote 9 sends vote; on success voted becomes
                    // true, numVote 10, the text is reformatted and the voted style applied.
                    answer.voted = !voted;
                    if (answer.voted) {
                        answer.numVote++;
                        voteView.setText(CountFormatter.formatCount(answer.numVote));
                        updateVoteStyle(true);
                        toast("点赞成功！");
                    } else {
                        answer.numVote--;
                        voteView.setText(CountFormatter.formatCount(answer.numVote));
                        updateVoteStyle(false);
                        toast("取消点赞！");
                    }
                    dismissLoading();
                }

                @Override public void onFailure(RespException error) {
                    // The base class's handleException gets the first chance; only an error it
                    // does not handle is shown as a toast.
                    if (!handleException(error)) {
                        toast(error.getMessage());
                    }
                }
            });
    }

    private void loadAnswer() {
        showIndicatorLoading();
        AskService.getInstance(this)
            .getAnswer()
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SBRespHandler<AskAnswer>() {
                @Override public void onSuccess(AskAnswer answer) {
                    // Stored for vote, sharing and the event handlers, which all read this field.
                    AskAnswerEntranceActivity.this.answer = answer;
                    showAnswer(answer);
                    showIndicatorContent();
                }

                @Override public void onFailure(RespException error) {
                    // The failure view's listener set in onCreate calls loadAnswer again.
                    showIndicatorError();
                }
            });
    }

    private void loadSoup() {
        SoupService.getInstance(this)
                .getSoup()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<Soup>() {
                    // No onFailure override, so a failed soup load falls to SBRespHandler's
                    // default and leaves the image unchanged.
                    @Override public void onSuccess(Soup soup) {
                        soupView.setTag(soup.url);
                        // Only the first image url is used, drawn with a corner radius of 8.
                        if (soup.imgUrls != null && !soup.imgUrls.isEmpty()) {
                            ImageLoader.loadRoundedImage(AskAnswerEntranceActivity.this,
                                    soupView, soup.imgUrls.get(0), 8.0F);
                        }
                    }
                });
    }

    private void showAnswer(AskAnswer answer) {
        titleView.setText(answer.question);
        answerView.setText(answer.body);
        commentView.setText(CountFormatter.formatCount(answer.numComment));
        voteView.setText(CountFormatter.formatCount(answer.numVote));
        updateVoteStyle(answer.voted);
    }

    /**
     * setBounds is required because setCompoundDrawables, unlike the intrinsic-bounds variant,
     * draws a drawable with empty bounds at zero size.
     */
    private void updateVoteStyle(boolean voted) {
        if (voted) {
            voteView.setTextColor(getResources().getColor(R.color.color_2c9_cyan));
            Drawable drawable = getResources().getDrawable(R.drawable.biz_ask_answer_icon_vote);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            voteView.setCompoundDrawables(drawable, null, null, null);
        } else {
            voteView.setTextColor(getResources().getColor(R.color.color_aaa_gray));
            Drawable drawable = getResources().getDrawable(R.drawable.biz_ask_answer_icon_unvote);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            voteView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void shareToQzone() {
        if (answer != null) {
            final String defaultTitle = answer.shareText;
            // shareText serves as both title and description, with the Qzone-specific share url.
            QqShare.getInstance().shareToQzoneDefaultImage(
                    AskAnswerEntranceActivity.this, defaultTitle, defaultTitle, answer.shareUrls.qzone);
        }
    }

    private void shareToWeibo() {
        if (answer != null) {
            SnsShareRouter.share(AskAnswerEntranceActivity.this,
                    answer.shareText, answer.shareUrls.weibo);
        }
    }

    private void shareToWechat(boolean inTimeline) {
        if (answer != null) {
            final String defaultTitle = answer.shareText;
            // The last argument is !inTimeline, so the Moments callback passes false and the chat
            // callback passes true.
            WxShare.getInstance().shareWebpage(
                    AskAnswerEntranceActivity.this,
                    defaultTitle, defaultTitle, answer.shareUrls.wechat, !inTimeline);
        }
    }

    /**
     * The indicator helpers guard against a null indicator, as do the two below.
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
            indicator.showFailure();
        }
    }

    /**
     * Delivered through the bus registered in onCreate; the count changes only when the event's id
     * matches the loaded answer.
     */
    public void onEventMainThread(CommentCountEvent event) {
        if (answer != null && event.getEventId().equals(answer.id)) {
            commentView.setText(CountFormatter.formatCount(event.getNumComment()));
        }
    }

    /**
     * Copies both the voted flag and the count from the event so a later vote() toggles from the
     * state set elsewhere.
     */
    public void onEventMainThread(VoteEvent event) {
        if (answer != null && event.getId().equals(answer.id)) {
            answer.voted = event.isVoted();
            answer.numVote = event.getNumVote();
            voteView.setText(CountFormatter.formatCount(event.getNumVote()));
            updateVoteStyle(answer.voted);
        }
    }

}
