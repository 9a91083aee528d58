/*
 * Shows an article's reviews in a paged list, with a header giving the user's reading time and a
 * bottom bar that slides away on vertical swipes. onCreate reads the intent extras and calls
 * fetchArticleReview, which loads the user's own review for the time header and then, on success
 * or failure, requests the first page; later pages come from the scroll listener calling
 * fetchAllArticleReview. A review returned by NewArticleReviewActivity replaces the user's old
 * entry at the top of the shared mReviewList, and that user's reviews are then filtered out of
 * later pages.
 */
package com.solvilix.commons.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solvilix.account.UserCache;
import com.solvilix.commons.reader.adapter.ArticleReviewListAdapter;
import com.solvilix.commons.reader.model.ArticleReview;
import com.solvilix.commons.reader.model.ArticleReviewList;
import com.solvilix.commons.reader.utils.AsyncWeixinImageUtil;
import com.solvilix.community.checkin.CheckinActivity;
import com.solvilix.helper.EndlessScrollListener;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.reader.commons.R;
import com.solvilix.sns.SocialService;
import com.solvilix.sns.WeixinSharing;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.lang.StringUtils;

public class ArticleReviewActivity extends ReadingBaseActivity implements Animation.AnimationListener,
        View.OnClickListener, ArticleReviewListAdapter.Callback {

    /**
     * Single backing list for the adapter: paging appends to it, publishing prepends to it, and
     * voting edits its entries in place before the adapter is handed the list again.
     */
    private LinkedList<ArticleReview> mReviewList = new LinkedList<ArticleReview>();
    private ListView mReviewListView; // 评论列表
    /**
     * Read from an int extra; -1 means no id was given and stops fetchArticleReview from loading
     * anything.
     */
    private long articleId; // 文章ID
    private long usedTime; // 阅读此文章的耗时
    /**
     * Pre-incremented before each request, so the first request asks for page 1 and each later one
     * asks for the next page.
     */
    private int page = 0; // 当前所获得的评论列表的页数
    private ArticleReviewListAdapter mReviewListAdapter; // 评论列表的Adapter
    private EndlessScrollListener mItemScrollListener;
    private View mFooterView;
    private View mHeaderView;
    private TextView mFinishTimeView;
    /**
     * Starts from the intent extra and is replaced by shareUrl from each successful page response.
     */
    private String articleShareUrl; // 分享的链接
    private String articleImageSmallUrl;
    private String articleImageLargeUrl;
    private String title;
    /**
     * Starts at -1 so no review is filtered; set to the user's id once they publish, after which
     * their reviews in later pages are skipped.
     */
    private long mFilterUserId; // 需要过滤掉的用户ID（默认为自己）
    private LinearLayout bottomBtnContainer;
    /**
     * Flips when a bar animation is started, not when it ends, so it already holds the target
     * state during the animation.
     */
    private boolean mIsBottomBtnHide = false;
    private LinearLayout checkinBtn;
    private LinearLayout statsBtn;
    /**
     * Set while a bottom-bar animation runs; dispatchTouchEvent ignores swipes until
     * onAnimationEnd clears it, so a new animation cannot start over a running one.
     */
    private boolean mIsAnim = false;

    /**
     * Previous touch point, updated on every move, so the swipe threshold applies to each move
     * event rather than the whole gesture.
     */
    private float lastX = 0;
    private float lastY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_review);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mReviewListView = (ListView) findViewById(R.id.review_list);

        bottomBtnContainer = (LinearLayout) findViewById(R.id.bottom_btn_container);

        checkinBtn = (LinearLayout) findViewById(R.id.go_checkin);
        statsBtn = (LinearLayout) findViewById(R.id.go_stats);

        checkinBtn.setOnClickListener(this);
        statsBtn.setOnClickListener(this);

        mReviewListAdapter = new ArticleReviewListAdapter(this, this);
        mFooterView = LayoutInflater.from(this).inflate(R.layout.item_load_more, null);
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.item_article_review_top, null);
        mFinishTimeView = (TextView) mHeaderView.findViewById(R.id.finish_time);

        // When the listener calls scrollAction the footer spinner is shown and the next page
        // requested; finishAction and overAction both remove the footer.
        mItemScrollListener = new EndlessScrollListener() {

            @Override
            protected void scrollAction() {
                ArticleReviewActivity.this.showFooterView();
                fetchAllArticleReview();
            }

            @Override
            protected void finishAction() {
                ArticleReviewActivity.this.hideFooterView();
            }

            @Override
            protected void overAction() {
                ArticleReviewActivity.this.hideFooterView();
            }

        };
        // Header and footer are added before setAdapter, which ListView on older Android versions
        // requires.
        mReviewListView.addHeaderView(mHeaderView);
        mReviewListView.addFooterView(mFooterView);
        mReviewListView.setOnScrollListener(mItemScrollListener);
        mReviewListView.setAdapter(mReviewListAdapter);
        // Matches the int put by createIntent; a missing extra yields -1.
        articleId = getIntent().getIntExtra("articleId", -1);
        articleImageLargeUrl = getIntent().getStringExtra("articleImageLargeUrl");
        articleImageSmallUrl = getIntent().getStringExtra("articleImageSmallUrl");
        articleShareUrl = getIntent().getStringExtra("articleReviewUrl");
        title = getIntent().getStringExtra("title");
        mFilterUserId = -1;
        // Starts the load chain: the user's own review for the time header first, then the first
        // review page.
        fetchArticleReview();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_article_review, menu);
        // Both Weixin share items are hidden when isWXAppInstalled returns false.
        if(!WeixinSharing.isWXAppInstalled(this)){
            menu.findItem(R.id.share_to_contract).setVisible(false);
            menu.findItem(R.id.share_to_zone).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.publish) {
            // The result comes back to onActivityResult under this request code.
            startActivityForResult(NewArticleReviewActivity.createIntent(this, articleId),
                    NewArticleReviewActivity.REQUEST_CODE_NEW_ARTICLE_REVIEW_PUBLISH);
        } else if (item.getItemId() == R.id.share_to_weibo)
            weiboShare();
        else if (item.getItemId() == R.id.share_to_zone)
            weixinShare(false);
        else if(item.getItemId() == R.id.share_to_contract)
            weixinShare(true);
        else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    private void weixinShare(boolean isContract) {
        WeixinSharing weixin = WeixinSharing.getInstance();
        String shareContent = getWeiXinShareContent(title);
        // With a small image URL the share goes through AsyncWeixinImageUtil with that URL;
        // without one, the trimmed text is passed for both text arguments of share.
        if(articleImageSmallUrl!=null && articleImageSmallUrl.length()>0){
            new AsyncWeixinImageUtil(this, shareContent, articleShareUrl, weixin, isContract).execute(articleImageSmallUrl);
	} else {
	    weixin.share(this, shareContent.trim(), shareContent.trim(), articleShareUrl, isContract);
	}
    }

    private void weiboShare() {
        String shareContent = getWeiBoShareContent(title);
        // Weibo sharing uses the large image, while Weixin sharing uses the small one.
        SocialService.share(this, shareContent, articleImageLargeUrl, articleShareUrl);
    }

    @Override
    public void onClick(View v) {
        if (R.id.go_checkin == v.getId()) {
            startActivity(new Intent(this, CheckinActivity.class));
        } else if (R.id.go_stats == v.getId()) {
            startActivity(new Intent(this, ReadingStatsActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a publish result with RESULT_CODE_NEW_ARTICLE_REVIEW_PUBLISHED is handled; any
        // other result leaves the list unchanged.
        if (requestCode == NewArticleReviewActivity.REQUEST_CODE_NEW_ARTICLE_REVIEW_PUBLISH
                && resultCode == NewArticleReviewActivity.RESULT_CODE_NEW_ARTICLE_REVIEW_PUBLISHED) {
            String reviewStr = data.getStringExtra(NewArticleReviewActivity.NEW_ARTICLE_REVIEW_PUBLISH_REVIEW);
            ArticleReview review = new Gson().fromJson(reviewStr, ArticleReview.class);
            // A review that fails to parse or has blank text is ignored.
            if (review == null || review.review == null || review.review.trim().length() == 0) {
                return;
            }
            // Without a cached user nothing changes, since the filter needs the user's id.
            if (UserCache.user(this) != null) {
                mFilterUserId = UserCache.user(ArticleReviewActivity.this).userId;
                // 在原有的评论列表中，去掉自己原来的评论
                Iterator<ArticleReview> iter = mReviewList.iterator();
                // Only the first matching review is removed; break also stops iterating right
                // after the remove.
                while (iter.hasNext()) {
                    ArticleReview ar = iter.next();
                    if (ar.user.id == mFilterUserId) {
                        iter.remove();
                        break;
                    }
                }
                // The new review goes to the top and the list scrolls there so the user sees it.
                mReviewList.add(0, review);
                mReviewListAdapter.setReviewList(mReviewList);
                mReviewListView.setSelection(0);
            }
        }
    }

    public void fetchArticleReview() {
        // Without an article id nothing is requested, so no review page loads either.
        if (articleId != -1)
            mClient.myArticleReview(this, articleId, new ModelResponseHandler<ArticleReview>(ArticleReview.class) {
                @Override
                public void onSuccess(int statusCode, ArticleReview model) {
                    if (model != null) {
                        usedTime = model.usedTime;
                        Spannable span = getReviewCostTime(usedTime);
                        // A used time of zero or less gives null, leaving the header text
                        // unchanged.
                        if (span != null)
                            mFinishTimeView.setText(span);
                    }
                    // Both callbacks go on to the first page, so a failed time lookup does not
                    // block the review list.
                    fetchAllArticleReview();
                }

                @Override
                public void onFailure(ModelResponseException exception, JsonElement responseData) {
                    if (!handleCommonException(exception)) {
                        showToast(exception.getMessage());
                    }
                    fetchAllArticleReview();
                }
            });
    }

    // 获取下一页评论；没有更多评论时结束加载
    private void fetchAllArticleReview() {
        if (articleId == -1 && isFinishing())
            return;
        // The counter advances before the request, even if that request then fails.
        mClient.articleReviews(this, articleId, ++page, new ModelResponseHandler<ArticleReviewList>(
                ArticleReviewList.class) {
            @Override
            public void onSuccess(int statusCode, ArticleReviewList model) {
                if (model != null) {
                    // Every non-null response replaces the share link with the server's shareUrl.
                    articleShareUrl = model.shareUrl;
                }
                // An empty or missing page calls over(), the call used when no more reviews
                // remain; finish() follows in every case.
                if (model != null && model.reviews != null && model.reviews.size() > 0) {
                    for (ArticleReview review : model.reviews) {
                        if (review.user.id != mFilterUserId) {// 不显示自己的评论
                            mReviewList.add(review);
                        }
                    }
                    mReviewListAdapter.setReviewList(mReviewList);
                } else {
                    mItemScrollListener.over();
                }
                mItemScrollListener.finish();
            }

            @Override
            public void onFailure(ModelResponseException exception, JsonElement responseData) {
                if (!handleCommonException(exception)) {
                    showToast(exception.getMessage());
                }
                // On failure the listener is both finished and marked over, the same call used
                // when no pages remain.
                mItemScrollListener.finish();
                mItemScrollListener.over();
            }
        });
    }

    @Override
    public void voteReview(final int pos) {
        // Positions outside the list are ignored.
        if (pos >= 0 && pos < mReviewList.size()) {
            final ArticleReview review = mReviewList.get(pos);
            // Direction comes from the current state: a voted review sends down, otherwise up.
            final String vote = review.isVoted ? "down" : "up";
            mClient.updateVoteOfArticleReview(this, articleId, review.id, vote, new DataResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JsonElement data) {
                    // Count and isVoted change only after the server accepts the vote, so a failed
                    // call leaves the shown vote as it was.
                    if ("up".equals(vote)) {
                        // 点赞成功
                        review.numVote++;
                        showToast("点赞成功！");
                    } else {
                        // 取消点赞
                        review.numVote--;
                        showToast("取消点赞！");
                    }
                    review.isVoted = !review.isVoted;
                    mReviewListAdapter.setReviewList(mReviewList);
                }

                @Override
                public void onFailure(ModelResponseException exception, JsonElement responseData) {
                    if (!handleCommonException(exception)) {
                        showToast(exception.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Formats seconds as minutes and seconds with both numbers green at 1.5× size; zero or
     * negative gives null. For 125: minutes is " 2 ", seconds " 5 ", the text "阅读时间： 2 分 5 秒" has
     * 13 chars, and the spans cover 5–8 and 9–12, the space-padded numbers.
     */
    private Spannable getReviewCostTime(long usedTime) {
        String readingTimeText = "阅读时间：";
        String minutesText = "分";
        String secondsText = "秒";
        StringBuilder sb = new StringBuilder(readingTimeText);

        Spannable mString = null;
        if (usedTime <= 0) {
            mString = null;
        } else {
            // Integer division and remainder split the seconds; the padding spaces fall inside the
            // styled ranges.
            String minutes = " " + (int) (usedTime / 60) + " ";
            String seconds = " " + (int) (usedTime % 60) + " ";
            sb.append(minutes + minutesText);
            sb.append(seconds + secondsText);
            mString = new SpannableString(sb);
            mString.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.common_green)),
                    readingTimeText.length(),
                    readingTimeText.length() + minutes.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mString.setSpan(new RelativeSizeSpan(1.5f), readingTimeText.length(), readingTimeText.length()
                    + minutes.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // The second range starts after the minute unit and ends before the seconds unit,
            // measured back from the end of the full text.
            mString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_green)), readingTimeText
                    .length() + minutes.length()
                    + minutesText.length(), mString.length() - secondsText.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mString.setSpan(new RelativeSizeSpan(1.5f),
                    readingTimeText.length() + minutes.length() + minutesText.length(),
                    mString.length() - secondsText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return mString;
    }

    /**
     * Chooses news or reader share text by comparing the package name with com.solvilix.news, then
     * fills in {title}.
     */
    private String getWeiBoShareContent(String title) {
        return StringUtils.equals(getPackageName(), "com.solvilix.news")
                ? getResources().getString(R.string.weibo_news_share_content).replace("{title}", title)
                : getResources().getString(R.string.weibo_reader_share_content).replace("{title}", title);
    }

    private String getWeiXinShareContent(String title) {
        return StringUtils.equals(getPackageName(), "com.solvilix.news")
                ? getResources().getString(R.string.weixin_news_share_content).replace("{title}", title)
                : getResources().getString(R.string.weixin_reader_share_content).replace("{title}", title);
    }

    private void hideFooterView() {
        // Guarded by the footer count so repeated calls never remove or add the footer twice.
        if (mReviewListView.getFooterViewsCount() > 0 && mFooterView != null)
            mReviewListView.removeFooterView(mFooterView);
    }

    private void showFooterView() {
        if (mReviewListView.getFooterViewsCount() < 1 && mFooterView != null)
            mReviewListView.addFooterView(mFooterView);
    }

    /**
     * Builds the intent whose extras onCreate reads; the id is an int, matching getIntExtra there.
     */
    public static Intent createIntent(Context context, int id, String articleImageLargeUrl, String articleImageSmallUrl, String articleReviewUrl, String title) {
        Intent intent = new Intent(context, ArticleReviewActivity.class);
        intent.putExtra("articleId", id);
        intent.putExtra("articleImageLargeUrl", articleImageLargeUrl);
        intent.putExtra("articleImageSmallUrl", articleImageSmallUrl);
        intent.putExtra("articleReviewUrl", articleReviewUrl);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Super runs first so every event still reaches the list; the swipe check below only
        // watches and this method returns false.
        super.dispatchTouchEvent(ev);
        if (mIsAnim) {
            return false;
        }
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastY = y;
                lastX = x;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Example: lastY 300 and a move to y 290 with x unchanged gives dY 10, dX 0, down
                // false, so a shown bar slides out; a later move back to 300 gives down true and
                // brings it back.
                float dY = Math.abs(y - lastY);
                float dX = Math.abs(x - lastX);
                boolean down = false;
                if (y > lastY) {
                    down = true;
                }
                lastY = y;
                lastX = x;

                // Needs a mostly vertical step: under 8 pixels sideways and over 8 vertically.
                if (dX < 8 && dY > 8 && (!mIsBottomBtnHide) && (!down)) {
                    Animation anim1 = AnimationUtils.loadAnimation(this,
                            R.anim.btn_bottom_down);
                    // Without fill-after the bar returns to its place when the animation ends, so
                    // visibility is set in onAnimationEnd instead.
                    anim1.setFillAfter(false);
                    anim1.setAnimationListener(ArticleReviewActivity.this);
                    bottomBtnContainer.startAnimation(anim1);
                    mIsBottomBtnHide = true;
                    mIsAnim = true;
                } else if (dX < 8 && dY > 8 && mIsBottomBtnHide && down) {
                    Animation anim1 = AnimationUtils.loadAnimation(this,
                            R.anim.btn_bottom_up);
                    anim1.setFillAfter(false);
                    anim1.setAnimationListener(ArticleReviewActivity.this);
                    bottomBtnContainer.startAnimation(anim1);
                    mIsBottomBtnHide = false;
                    mIsAnim = true;
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Visibility is applied here so the hidden bar stops taking layout space once it has slid
        // out.
        if (mIsBottomBtnHide)
            bottomBtnContainer.setVisibility(View.GONE);
        else
            bottomBtnContainer.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mReviewListView
                .getLayoutParams();
        if (!mIsBottomBtnHide) {
            // After showing, the list's bottom margin is set back to the bar's height so the bar
            // does not cover the last items.
            lp.setMargins(0, 0, 0, bottomBtnContainer.getHeight());
            mReviewListView.setLayoutParams(lp);
        }
        mIsAnim = false; // 动画已经播放完毕
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mReviewListView.getLayoutParams();
        // When hiding, the margin drops to 0 at the start so the list grows while the bar slides
        // away; mIsBottomBtnHide was already flipped before startAnimation.
        if (mIsBottomBtnHide) {
            lp.setMargins(0, 0, 0, 0);
            mReviewListView.setLayoutParams(lp);
        }
    }
}
