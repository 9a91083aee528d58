/*
 * Shows one check-in in detail: a list header with the day count, a summary of today's tasks, a
 * collapsible note and the avatars of users who liked it, above a paged list of comments and a
 * reply box. onCreate reads user_id and checkin_id from the intent, builds the header and list,
 * then calls fetchCheckinDetailInfo; favors and comments are requested only after that detail load
 * succeeds, and they share one loading indicator. Comment pages are driven by the endless scroll
 * listener and deduplicated by id. Replies keep one unsent draft per target user, keyed by
 * replyUserId. Liking and commenting report back to the caller through result codes.
 */
package com.solvilix.community.checkin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.account.UserCache;
import com.solvilix.community.R;
import com.solvilix.community.activity.CommunityBaseActivity;
import com.solvilix.community.activity.UserProfileActivity;
import com.solvilix.community.model.Author;
import com.solvilix.community.model.CheckinComments;
import com.solvilix.community.model.CheckinFavors;
import com.solvilix.community.model.CheckinList;
import com.solvilix.helper.EndlessScrollListener;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.sns.SocialService;
import com.solvilix.sns.WeixinSharing;
import com.solvilix.util.CheckinUtils;
import com.solvilix.util.Misc;
import com.solvilix.widget.IndicatorWrapper;
import com.solvilix.widget.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Serves as the click listener for the header views and as the adapter's callback for each comment
 * row's reply and profile taps.
 */
public class CheckinDetailActivity extends CommunityBaseActivity implements View.OnClickListener,
        CheckinCommentAdapter.CheckinCommentItemCallback {

    public static final int REQUEST_CODE_CHECKIN_DETAIL = 35;
    /**
     * Set by like() and reply() respectively; since each setResult call replaces the previous one,
     * the caller sees only the code of the last action taken.
     */
    public static final int RESULT_CODE_CHECKIN_DETAIL_ADD_FAVOR = 49;
    public static final int RESULT_CODE_CHECKIN_DETAIL_ADD_COMMENT = 50;
    public static final String KEY_CHECKIN_DETAIL = "result";

    private CheckinList mCheckinInfo;
    private ListView mListView;
    private TextView mCheckinDetailInfo;
    private TextView mCheckinDetailNote;
    private ImageView mCheckinDetailNoteMore;
    /**
     * True while the note is collapsed to three lines and the arrow points down; onClick flips it
     * to expand or collapse.
     */
    private boolean isMoreDown;
    private View mEmptyCommentLayout;
    private View mCommentFooterView;

    /**
     * Stays -1 when the intent has no checkin_id, in which case fetchFavorList and
     * fetchCommentList send no request, and shareToWeibo requires a value above 0.
     */
    private long mCheckinId;

    private TextView mCheckinName;
    private RoundImageView mCheckinAvatar;
    private ImageView mLikeView;
    private ImageView mCommentView;

    private IndicatorWrapper mIndicatorWrapper;
    private TextView mCheckinEditNote;
    private RelativeLayout mReplyFrame;
    private EditText mReplyContent;

    /**
     * Fetched pages are appended in order, while comments posted from this screen are inserted at
     * index 0.
     */
    private List<CheckinComments.Comment> mCommentList = new ArrayList<CheckinComments.Comment>();
    private CheckinCommentAdapter mCommentAdapter;
    private EndlessScrollListener mItemScrollListener;

    private TextView mCheckinDaysView;
    private ImageView mCheckinMedalView;

    private List<CheckinFavors.Favor> mFavorList = new ArrayList<CheckinFavors.Favor>();
    private LinearLayout mLikedContainer;
    private LinearLayout mLikedAvatarContainer;
    private TextView mLikedNumber;
    /**
     * Server-side total of favors, shown as the count next to the avatars; it can exceed the size
     * of mFavorList, because only the first 20 favors are fetched.
     */
    private int mFavorTotal;
    /**
     * Number of the last page requested; it is incremented before each request, so the first
     * request asks for page 1, and decremented on failure so the next scroll retries the same
     * page.
     */
    private int mCommentPage = 0;

    /**
     * Owner of the check-in; comparing it with UserCache.userId decides whether the edit-note
     * button or the like and comment buttons are shown.
     */
    private long mUserId;

    /**
     * Ids already in mCommentList, so a comment returned again on a later page is not added twice.
     */
    private Set<Long> mBackCommentIds = new HashSet<Long>();
    /**
     * Unsent reply drafts keyed by target user id, where -1 stands for a plain comment on the
     * check-in.
     */
    private Map<Long,String> mBackPostContents = new HashMap<Long, String>();
    /**
     * Target of the draft currently in the edit box and the reply target sent with
     * postCheckinComment; -1 means a plain comment.
     */
    private long replyUserId = -1;

    /**
     * Builds the header and list views and then starts the load chain; both ids default to -1 when
     * missing from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_checkin_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mCheckinId = getIntent().getLongExtra("checkin_id", -1);
        mUserId = getIntent().getLongExtra("user_id", -1);

        mIndicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        mReplyFrame = (RelativeLayout) findViewById(R.id.reply_frame);
        mReplyContent = (EditText) findViewById(R.id.reply_content);

        // Inflated without a parent because it becomes the ListView header further down.
        View checkInfoView = LayoutInflater.from(this).inflate(R.layout.community_item_checkin_detail_header, null);

        mCheckinDaysView = (TextView) checkInfoView.findViewById(R.id.checkin_days);
        mCheckinMedalView = (ImageView) checkInfoView.findViewById(R.id.checkin_medal);

        mCheckinAvatar = (RoundImageView) checkInfoView.findViewById(R.id.checkin_avatar);
        mCheckinAvatar.setOnClickListener(this);
        mCheckinName = (TextView) checkInfoView.findViewById(R.id.checkin_name);
        mCheckinName.setOnClickListener(this);
        mCheckinDetailInfo = (TextView) checkInfoView.findViewById(R.id.checkin_info);
        mCheckinDetailNote = (TextView) checkInfoView.findViewById(R.id.checkin_note);
        mCheckinDetailNoteMore = (ImageView) checkInfoView.findViewById(R.id.checkin_note_more);
        mCheckinDetailNoteMore.setOnClickListener(this);

        mLikeView = (ImageView) checkInfoView.findViewById(R.id.checkin_like);
        mCommentView = (ImageView) checkInfoView.findViewById(R.id.checkin_comment);
        mCheckinEditNote = (TextView) checkInfoView.findViewById(R.id.checkin_edit_note);
        // The owner gets only the edit-note button, and everyone else gets only like and comment,
        // so the matching click branches in onClick are reachable only for the right viewer.
        if (UserCache.userId(this) == mUserId) {
            mLikeView.setVisibility(View.GONE);
            mCommentView.setVisibility(View.GONE);
            mCheckinEditNote.setOnClickListener(this);
        } else {
            mLikeView.setOnClickListener(this);
            mCommentView.setOnClickListener(this);
            mCheckinEditNote.setVisibility(View.GONE);
        }

        mLikedContainer = (LinearLayout) checkInfoView.findViewById(R.id.liked_container);
        mLikedAvatarContainer = (LinearLayout) checkInfoView.findViewById(R.id.liked_avatar_container);
        mLikedNumber = (TextView) checkInfoView.findViewById(R.id.number_total_liked);

        mListView = (ListView) findViewById(R.id.list_container);

        // Added as a footer only when the loaded comment list turns out empty, and removed again
        // once the first comment is posted.
        mEmptyCommentLayout = LayoutInflater.from(this).inflate(R.layout.community_item_checkin_no_comment, null);
        mCommentFooterView = LayoutInflater.from(this).inflate(R.layout.item_load_more, null);

        mCommentAdapter = new CheckinCommentAdapter(this, this);

        // scrollAction shows the load-more footer and requests the next comment page; finishAction
        // and overAction both remove that footer again.
        mItemScrollListener = new EndlessScrollListener() {
            @Override
            protected void scrollAction() {
                showFooterView();
                fetchCommentList();
            }

            @Override
            protected void finishAction() {
                hideFooterView();
            }

            @Override
            protected void overAction() {
                hideFooterView();
            }
        };

        // Header and footer are added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(checkInfoView);
        mListView.addFooterView(mCommentFooterView);
        mListView.setOnScrollListener(mItemScrollListener);
        mListView.setAdapter(mCommentAdapter);

        fetchCheckinDetailInfo();

    }

    /**
     * The share menu appears only when a checkin_date extra was passed and it falls on today's
     * date; formatting both to year-month-day text makes the time of day irrelevant.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Calendar checkinDate = (Calendar) getIntent().getSerializableExtra("checkin_date");
        if (checkinDate != null) {
            Calendar date = Calendar.getInstance();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String dateString = sDateFormat.format(date.getTime());
            String checkinDateString = sDateFormat.format(checkinDate.getTime());
            if (StringUtils.equals(dateString, checkinDateString)) {
                getMenuInflater().inflate(R.menu.actionbar_checkin_detail, menu);
                // Weixin sharing is hidden when the Weixin app is not installed.
                if (!WeixinSharing.isWXAppInstalled(this)) {
                    menu.findItem(R.id.share_weixin).setVisible(false);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Consumes the two share items and hands any other item, such as home-up, to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.share_weibo) {
            shareToWeibo();
        } else if (item.getItemId() == R.id.share_weixin) {
            shareToWeixin();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the note editor started from onClick
        if (requestCode == CheckinDiaryActivity.REQUEST_CODE_CHECKIN_DIARY && resultCode == CheckinDiaryActivity.RESULT_CODE_CHECKIN_DIARY_MODIFIED && mCheckinInfo != null) {
            // Relies on the editor returning an Intent with a content extra; re-running
            // handleCheckinNoteDisplay re-measures the new note so the collapse arrow matches its
            // length.
            mCheckinInfo.note = data.getExtras().getString("content");
            handleCheckinNoteDisplay(mCheckinDetailNote);
        }
    }

    protected void shareToWeibo() {
        // Needs only a positive id, so it works before the detail has loaded.
        if (mCheckinId > 0) {
            SocialService.shareCheckin(this, mCheckinId);
        }
    }

    protected void shareToWeixin() {
        // Needs the loaded detail, because the title and the share URL both come from
        // mCheckinInfo.
        if (mCheckinInfo != null && mCheckinId > 0) {
            String userNote = mCheckinInfo.note;

            StringBuilder sb = new StringBuilder("第" + mCheckinInfo.numCheckinDays + "天扇贝打卡:");
            // A non-empty note is used as the title text as it is; otherwise a summary of today's
            // non-zero task counts is built.
            if (userNote != null && !userNote.equals("")) {
                sb.append(userNote);
            } else {
                sb.append("我今天完成了");
                if (mCheckinInfo.stats.bdc != null && mCheckinInfo.stats.bdc.num_today > 0) {
                    sb.append(mCheckinInfo.stats.bdc.num_today + "个单词，");
                }
                if (mCheckinInfo.stats.listen != null && mCheckinInfo.stats.listen.num_today > 0) {
                    sb.append(mCheckinInfo.stats.listen.num_today + "篇听力，");
                }
                if (mCheckinInfo.stats.read != null && mCheckinInfo.stats.read.num_today > 0) {
                    sb.append(mCheckinInfo.stats.read.num_today + "篇阅读，");
                }
                if (mCheckinInfo.stats.sentence != null && mCheckinInfo.stats.sentence.num_today > 0) {
                    // The sentence count already ends with a full stop, so it needs no
                    // replacement; if every count is zero, the title ends right after the lead-in
                    // text and is left unchanged.
                    sb.append(mCheckinInfo.stats.sentence.num_today + "个句子。");
                }
                // Replaces a trailing "，" of the final count with
                // "。". Example: note empty, bdc 50, read 2 gives "第N天扇贝打卡:我今天完成了50个单词，2篇阅读。".
                if (sb.charAt(sb.length() - 1) == '，') {
                    sb.replace(sb.length() - 1, sb.length(), "。");
                }
            }
            WeixinSharing weixin = WeixinSharing.getInstance();

            String title = sb.toString();
            String desription = getResources().getString(R.string.share_weixin_description);
            String shareCheckinUrl = mCheckinInfo.shareUrl;
            weixin.checkinShare(this, title, desription, shareCheckinUrl, mCheckinId, false);
        }
    }

    /**
     * Starts the chain: the indicator shown here is dismissed by the failure branch or later by
     * the favor or comment callbacks.
     */
    private void fetchCheckinDetailInfo() {
        showIndicator();
        mClient.checkinDetail(this, mUserId, mCheckinId, new ModelResponseHandler<CheckinList>(CheckinList.class) {

            @Override
            public void onSuccess(int status, CheckinList model) {
                if (model != null) {
                    mCheckinInfo = model;
                    // Favors and comments are fetched only after the detail arrives, and whichever
                    // of them finishes dismisses the indicator.
                    renderCheckinInfo();
                    fetchFavorList();
                    fetchCommentList();
                }
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                dismissIndicator();
                if (!handleCommonException(e)) {
                    showToast(e.getMessage());
                }
            }
        });
    }

    private void renderCheckinInfo() {

        // Special day counts switch the day number to the highlight color and show the medal; all
        // others use green and hide it.
        if (CheckinUtils.isSpecialDay(mCheckinInfo.numCheckinDays)) {
            mCheckinMedalView.setVisibility(View.VISIBLE);
            mCheckinDaysView.setTextColor(getResources().getColor(R.color.common_checkin_special_day));
        } else {
            mCheckinMedalView.setVisibility(View.GONE);
            mCheckinDaysView.setTextColor(getResources().getColor(R.color.common_green));
        }

        mCheckinDaysView.setText(mCheckinInfo.numCheckinDays + "");
        mCheckinAvatar.setImageUrl(mCheckinInfo.user.avatar);
        mCheckinName.setText(mCheckinInfo.user.nickname);
        // A missing stats category counts as zero and is left out of the summary.
        int taskBdc = mCheckinInfo.stats.bdc != null ? mCheckinInfo.stats.bdc.num_today : 0;
        int taskRead = mCheckinInfo.stats.read != null ? mCheckinInfo.stats.read.num_today : 0;
        int taskSentence = mCheckinInfo.stats.sentence != null ? mCheckinInfo.stats.sentence.num_today : 0;
        int taskListen = mCheckinInfo.stats.listen != null ? mCheckinInfo.stats.listen.num_today : 0;

        // Builds HTML text: the month-day date, " / ", then one phrase per non-zero task with its
        // number wrapped in a green font tag.
        StringBuffer sb = new StringBuffer();
        sb.append(formatDate(mCheckinInfo.checkinDate) + " / ");
        if (taskBdc != 0) {
            sb.append(colorTasksInfo("学习了", taskBdc + "", "个单词，"));
        }
        if (taskListen != 0) {
            sb.append(colorTasksInfo("完成了", taskListen + "", "篇听力，"));
        }
        if (taskRead != 0) {
            sb.append(colorTasksInfo("阅读了", taskRead + "", "篇文章，"));
        }
        if (taskSentence != 0) {
            sb.append(colorTasksInfo("学习了", taskSentence + "", "个句子"));
        }

        String tasksInfo = sb.toString();
        // Drops the trailing full-width comma when the last listed task is not sentences; for
        // example, with 30 words only, the text ends "…30</font>个单词" with no comma.
        if (tasksInfo.endsWith("，")) {
            tasksInfo = tasksInfo.substring(0, tasksInfo.length() - 1);
        }
        mCheckinDetailInfo.setText(Html.fromHtml(tasksInfo));

        handleCheckinNoteDisplay(mCheckinDetailNote);

        // The pressed like icon is applied only for other viewers who already favored the
        // check-in, because the owner's like button is hidden.
        if (UserCache.userId(this) == mUserId) {
            // do nothing
        } else {
            if (mCheckinInfo.isFavored) {
                mLikeView.setImageDrawable(getResources().getDrawable(R.drawable.icon_punch_card_midddle_press));
            }
        }

    }

    /**
     * Resets the note to unlimited lines so the measured line count reflects the full text, then
     * decides after layout whether to collapse it.
     */
    private void handleCheckinNoteDisplay(final TextView tvCheckinNote) {

        tvCheckinNote.setText(mCheckinInfo.note);

        tvCheckinNote.setMaxLines(Integer.MAX_VALUE);
        tvCheckinNote.setEllipsize(null);
        tvCheckinNote.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the measurement runs once per call rather than on
                // every later layout pass.
                tvCheckinNote.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int lines = tvCheckinNote.getLineCount();
                // More than three lines collapses the note with an ellipsis and shows the down
                // arrow; three lines or fewer hide the arrow.
                if (lines > 3) {
                    tvCheckinNote.setMaxLines(3);
                    tvCheckinNote.setEllipsize(TextUtils.TruncateAt.END);
                    mCheckinDetailNoteMore.setImageDrawable(getResources().getDrawable(R.drawable.icon_checkin_arrow_down));
                    mCheckinDetailNoteMore.setVisibility(View.VISIBLE);
                    isMoreDown = true;
                } else {
                    mCheckinDetailNoteMore.setVisibility(View.GONE);
                }
            }
        });
    }

    private void fetchFavorList() {
        // Requests only the first page of 20 favors; it runs both after the detail load and after
        // a successful like, replacing mFavorList each time.
        if (mCheckinId != -1)
            mClient.checkinFavor(this, 1, 20, mCheckinId, new ModelResponseHandler<CheckinFavors>(
                    CheckinFavors.class) {
                @Override
                public void onSuccess(int status, CheckinFavors data) {
                    // An empty or missing favor list hides the whole liked row.
                    if (data != null && data.favors != null && data.favors.size() > 0) {
                        mFavorList.clear();
                        mFavorList.addAll(data.favors);
                        mFavorTotal = data.total;
                        renderLikedAvatars();
                        mLikedContainer.setVisibility(View.VISIBLE);
                    } else {
                        mLikedContainer.setVisibility(View.GONE);
                    }

                    dismissIndicator();
                }

                @Override
                public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                    dismissIndicator();
                    if (!handleCommonException(e)) {
                        showToast(e.getMessage());
                    }
                }
            });
    }

    // shows as many avatars as fit into the container's current width
    private void renderLikedAvatars() {
        // Fills the avatar row from mFavorList and reserves space for the total count; each avatar
        // opens its user's profile.
        if (mFavorList == null || mFavorList.size() <= 0) {
            return;
        }
        // The count is set first so its text can be measured against the view's current width.
        mLikedNumber.setText(mFavorTotal + "");
        Paint paint = mLikedNumber.getPaint();
        // The difference is how much the count view will grow; it is taken off the container width
        // to leave room for it.
        int changedTVWidth = (int) paint.measureText(mLikedNumber.getText().toString()) - mLikedNumber.getWidth();
        int totalWidth = mLikedAvatarContainer.getWidth() - changedTVWidth;

        int margin = (int) getResources().getDimension(R.dimen.margin3);
        int avatarWidth = (int) getResources().getDimension(R.dimen.width20);

        mLikedAvatarContainer.removeAllViews();
        for (final CheckinFavors.Favor favor : mFavorList) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(avatarWidth, avatarWidth);
            lp.setMargins(margin, margin, margin, margin);

            // Each child placed so far occupies avatarWidth plus two margins.
            int widthUsed = mLikedAvatarContainer.getChildCount() * (margin * 2 + avatarWidth);
            // Stops once fewer than two slots remain, keeping one slot for the more button; with
            // 290px free and a 26px slot, ten avatars fit (260px used) and the eleventh slot
            // becomes the button. If every favor fits, no more button is added even when
            // mFavorTotal is larger.
            if (totalWidth - widthUsed < (margin * 2 + avatarWidth) * 2) {
                // button opening the full list of avatars
                ImageView moreAvatarView = new ImageView(this);
                // Opens the full favor list for this check-in and ends the loop.
                moreAvatarView.setImageDrawable(getResources().getDrawable(R.drawable.icon_avatar_more));
                moreAvatarView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(CheckinFavorAvatarListActivity.createIntent(CheckinDetailActivity.this, mCheckinId));
                    }
                });
                moreAvatarView.setLayoutParams(lp);
                mLikedAvatarContainer.addView(moreAvatarView);
                break;
            } else {
                RoundImageView avatarView = new RoundImageView(this);
                avatarView.setImageUrl(favor.user.avatar);
                avatarView.setLayoutParams(lp);
                // The favor is stored as the view's tag so the click listener can read it back.
                avatarView.setTag(favor);
                avatarView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CheckinFavors.Favor favor = (CheckinFavors.Favor) v.getTag();
                        if (favor != null) {
                            startActivity(UserProfileActivity.createIntent(CheckinDetailActivity.this, favor.user.avatar,
                                    favor.user.nickname, favor.user.username, favor.user.id));
                        }
                    }
                });
                mLikedAvatarContainer.addView(avatarView);
            }
        }
    }

    /**
     * Loads the next comment page and appends any comments not already shown; it is called once
     * after the detail loads and then by the scroll listener.
     */
    private void fetchCommentList() {
        if (mCheckinId != -1)
            mClient.checkinComment(this, ++mCommentPage, mCheckinId, new ModelResponseHandler<CheckinComments>(CheckinComments.class) {
                @Override
                public void onSuccess(int status, CheckinComments data) {
                    if (data != null && data.comments != null) {
                        for (CheckinComments.Comment comment : data.comments) {
                            // Skips ids already present, and records each added id so later pages
                            // cannot repeat it.
                            if (!mBackCommentIds.contains(comment.id)) {
                                mCommentList.add(comment);
                                mBackCommentIds.add(comment.id);
                            }
                        }
                        mCommentAdapter.setData(mCommentList);
                        // Once the loaded count reaches the server total, over() stops further
                        // page loads.
                        if (mCommentList.size() >= data.total) {
                            mItemScrollListener.over();
                        }
                        // The empty-comment footer is added when no comments exist at all.
                        if (mCommentList.size() == 0) {
                            mListView.addFooterView(mEmptyCommentLayout);
                        }
                    }
                    // finish() is called on every success, even with a null body, so the scroll
                    // listener can trigger the next page again.
                    mItemScrollListener.finish();
                    dismissIndicator();
                }

                @Override
                public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                    // Rolls back the page pre-increment so the same page is requested again.
                    mCommentPage--;
                    mItemScrollListener.finish();
                    dismissIndicator();
                    if (!handleCommonException(e)) {
                        showToast(e.getMessage());
                    }
                }
            });
    }

    /**
     * Turns year-month-day text into month-day text; unparsable input is logged and yields an
     * empty string, so the info line then starts with " / ".
     */
    private String formatDate(String oriDateStr) {
        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat dateOutputFormat = new SimpleDateFormat("MM-dd", Locale.US);
        String dateStr = "";
        try {
            Date date = dateInputFormat.parse(oriDateStr);
            dateStr = dateOutputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Masks off the alpha and emits the color as hex RGB for the font tag, e.g. 0xFF33AA55 gives
     * "33aa55"; Html.fromHtml in renderCheckinInfo renders it.
     */
    private String colorTasksInfo(String start, String middle, String end) {
        int color1 = getResources().getColor(R.color.common_green);
        return start + "<font color=\"#" + Integer.toHexString(color1 & 0xffffff) + "\">" + middle + "</font>" + end;
    }

    /**
     * Does nothing when the detail has not loaded or is already favored.
     */
    private void like() {
        if (mCheckinInfo != null && !mCheckinInfo.isFavored) {
            showProgressDialog();
            mClient.checkinFavor(this, mCheckinInfo.id, mCheckinInfo.user.id, new ModelResponseHandler<CheckinFavors.Favor>(
                    CheckinFavors.Favor.class) {
                @Override
                public void onSuccess(int status, CheckinFavors.Favor model) {
                    dismissProgressDialog();
                    // Setting isFavored makes repeated taps no-ops, and refetching favors adds
                    // this user's avatar to the row.
                    mLikeView.setImageDrawable(getResources().getDrawable(R.drawable.icon_punch_card_midddle_press));
                    mCheckinInfo.isFavored = true;
                    fetchFavorList();
                    setResult(RESULT_CODE_CHECKIN_DETAIL_ADD_FAVOR);
                    showToast("已喜欢");
                }

                @Override
                public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                    dismissProgressDialog();
                    if (!handleCommonException(e)) {
                        showToast(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Posts the trimmed text to the current reply target; whitespace-only input only shows a
     * toast.
     */
    public void reply(View v) {
        String content = mReplyContent.getText().toString();
        if (StringUtils.isBlank(StringUtils.trim(content))) {
            showToast(R.string.reply_empty);
            return;
        }
        // The keyboard and box are hidden before the request; on failure, the text stays in the
        // edit box because it is cleared only on success.
        Misc.forceHideSoftKeyboard(this, mReplyFrame);
        hideReplyContainer();
        showProgressDialog();
        mClient.postCheckinComment(this, mUserId, StringUtils.trim(content), mCheckinId, replyUserId, new ModelResponseHandler<CheckinComments.Comment>(
                CheckinComments.Comment.class) {

            @Override
            public void onSuccess(int status, CheckinComments.Comment model) {
                // Checked before inserting, while the list is still empty, so the empty-comment
                // footer is removed exactly when the first comment appears.
                if (mCommentList.size() == 0) {
                    mListView.removeFooterView(mEmptyCommentLayout);
                }
                mCheckinInfo.commentNum++;
                // New comments go to the top, ahead of the fetched pages.
                mCommentList.add(0, model);
                mCommentAdapter.setData(mCommentList);

                // The sent draft is discarded for this target so switching back to it later starts
                // empty.
                mBackPostContents.remove(replyUserId);
                mReplyContent.setText("");

                setResult(RESULT_CODE_CHECKIN_DETAIL_ADD_COMMENT);
                showToast("评论成功");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                dismissProgressDialog();
                if (!handleCommonException(e)) {
                    showToast(e.getMessage());
                }
            }

        });
    }

    /**
     * Shows the reply box and the keyboard, and sets the list's bottom margin to the box height so
     * the last rows are not hidden behind it.
     */
    public void showReplyContainer() {
        mReplyFrame.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        lp.bottomMargin = mReplyFrame.getHeight();
        mListView.setLayoutParams(lp);
        Misc.forceShowSoftKeyboard(this, mReplyFrame);
        mReplyContent.requestFocus();
    }

    /**
     * Reverses showReplyContainer's margin so the list fills the screen again.
     */
    public void hideReplyContainer() {
        mReplyFrame.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        lp.bottomMargin = 0;
        mListView.setLayoutParams(lp);
    }

    /**
     * Handles all header clicks; the comment and profile checks are separate if statements, but
     * each view id matches only one branch.
     */
    @Override
    public void onClick(View v) {
        // Toggles between the full note with an up arrow and a three-line ellipsized note with a
        // down arrow.
        if (R.id.checkin_note_more == v.getId()) {
            if (isMoreDown) {
                isMoreDown = false;
                mCheckinDetailNote.setMaxLines(Integer.MAX_VALUE);
                mCheckinDetailNote.setEllipsize(null);
                mCheckinDetailNoteMore.setImageDrawable(getResources().getDrawable(R.drawable.icon_checkin_arrow_up));
            } else {
                isMoreDown = true;
                mCheckinDetailNote.setMaxLines(3);
                mCheckinDetailNote.setEllipsize(TextUtils.TruncateAt.END);
                mCheckinDetailNoteMore.setImageDrawable(getResources().getDrawable(R.drawable.icon_checkin_arrow_down));
            }
        } else if (R.id.checkin_edit_note == v.getId()) {
            // The editor's result comes back through onActivityResult.
            startActivityForResult(CheckinDiaryActivity.createIntent(this, mCheckinInfo.id, mCheckinInfo.note),
                    CheckinDiaryActivity.REQUEST_CODE_CHECKIN_DIARY);
        } else if (R.id.checkin_like == v.getId()) {
            like();
        }
        if (R.id.checkin_comment == v.getId()) {
            showReplyContainer();
            mReplyContent.setHint("添加评论");
            // -1 is the plain-comment target; switching to it saves the current text under the
            // previous target and restores the saved plain-comment draft. For example, with "hi"
            // typed as a reply to user 42, the map becomes {42:"hi"} and the box shows the -1
            // draft, or nothing if none was saved.
            long curUserId = -1;
            if (replyUserId != curUserId) {
                String curContent = mReplyContent.getText().toString().trim();
                mBackPostContents.put(replyUserId, curContent);
                String oriContent = mBackPostContents.get(curUserId);
                mReplyContent.setText(oriContent);
                if (oriContent != null) {
                    mReplyContent.setSelection(oriContent.length());
                }
                replyUserId = curUserId;
            }
        }

        if (R.id.checkin_name == v.getId() || R.id.checkin_avatar == v.getId()) {
            if (null != mCheckinInfo) {
                startActivity(UserProfileActivity.createIntent(this, mCheckinInfo.user.avatar, mCheckinInfo.user.nickname,
                        mCheckinInfo.user.username, mCheckinInfo.user.id));
            }
        }
    }

    /**
     * Checks any footer count, so it also runs when only the empty-comment footer is present;
     * removeFooterView just returns false when the load-more footer is not attached.
     */
    private void hideFooterView() {
        if (mListView != null && mCommentFooterView != null) {
            if (mListView.getFooterViewsCount() > 0) {
                mListView.removeFooterView(mCommentFooterView);
            }
        }
    }

    /**
     * Adds the load-more footer only when no footer at all is attached, so it is not shown while
     * the empty-comment footer is present.
     */
    private void showFooterView() {
        if (mListView != null && mCommentFooterView != null) {
            if (mListView.getFooterViewsCount() < 1) {
                mListView.addFooterView(mCommentFooterView);
            }
        }
    }

    private void showIndicator() {
        mIndicatorWrapper.showIndicator();
    }

    private void dismissIndicator() {
        mIndicatorWrapper.hideIndicator();
    }

    /**
     * While the reply box is visible, a touch-down outside its window bounds hides the keyboard
     * and closes the box only if it is empty, so an unsent draft keeps it open.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mReplyFrame.getVisibility() == View.VISIBLE) {
            float x = ev.getX();
            float y = ev.getY();

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                int[] location = {0, 0};
                mReplyFrame.getLocationInWindow(location);
                int left = location[0];
                int top = location[1];
                int bottom = top + mReplyFrame.getHeight();
                int right = left + mReplyFrame.getWidth();

                boolean isHideInput = true;
                // Strict comparisons mean a touch exactly on the box's edge counts as outside.
                if (x > left && x < right && y > top && y < bottom) {
                    isHideInput = false;
                }
                if (isHideInput) {
                    Misc.forceHideSoftKeyboard(this, mReplyFrame);

                    if (mReplyContent != null && mReplyContent.getText().toString().equals("")) {
                        hideReplyContainer();
                    }
                }
            }
        }
        // The event is always passed on, so the touch still reaches the views underneath.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Passing the date enables the share menu when that date is today.
     */
    public static Intent createIntent(Context context, long userId, long checkinId, Calendar date) {
        Intent intent = new Intent(context, CheckinDetailActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("checkin_id", checkinId);
        intent.putExtra("checkin_date", date);
        return intent;
    }

    /**
     * Without a date, onCreateOptionsMenu shows no share items.
     */
    public static Intent createIntent(Context context, long userId, long checkinId) {
        Intent intent = new Intent(context, CheckinDetailActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("checkin_id", checkinId);
        return intent;
    }

    /**
     * Targets the tapped comment's author: the hint names them, and the draft swap works as in
     * onClick but is keyed by that author's id, so each person keeps a separate unsent reply.
     */
    @Override
    public void onReply(int pos) {
        showReplyContainer();
        mReplyContent.setHint("回复 " + mCommentList.get(pos).user.nickname + ":");
        long curUserId = mCommentList.get(pos).user.id;
        if (replyUserId != curUserId) {
            String curContent = StringUtils.trim(mReplyContent.getText().toString());
            mBackPostContents.put(replyUserId, curContent);
            String oriContent = mBackPostContents.get(curUserId);
            mReplyContent.setText(oriContent);
            if (oriContent != null) {
                mReplyContent.setSelection(oriContent.length());
            }
            replyUserId = curUserId;
        }
    }

    /**
     * Opens the profile of the tapped comment's author, doing nothing when the comment has no
     * user.
     */
    @Override
    public void onGoProfile(int pos) {
        Author user = mCommentList.get(pos).user;
        if (user != null) {
            startActivity(UserProfileActivity.createIntent(this, user.avatar, user.nickname, user.username, user.id));
        }
    }

}
