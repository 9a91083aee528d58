/*
 * Renders a study-room post with its comment bar and forwards taps, menu choices and back presses
 * to the PostReadPresenter. The post itself lives in a header view that showCommentList puts on
 * top of the comment list, so the post appears only after that call; showContent fills the header
 * and keeps the content for the structure link. State kept across calls includes the last known
 * counts, the id of the user being answered, and the author id, which decides between delete and
 * report in the menu. Comments go out through sendComment, and only its callback clears the input,
 * the reply hint and the reply target.
 */
package com.solvilix.biz.studyroom.postread.view.impl;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvilix.R;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.profile.activity.ProfileActivity;
import com.solvilix.biz.report.SolvilixReportActivity;
import com.solvilix.biz.studyroom.common.model.StudyRoomComment;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostContent;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.mvp.comment.view.impl.StudyRoomCommentListViewImpl;
import com.solvilix.biz.studyroom.discovery.activity.StudyRoomTagDetailActivity;
import com.solvilix.biz.studyroom.postread.activity.StudyRoomPostReadActivity;
import com.solvilix.biz.studyroom.postread.presenter.PostReadPresenter;
import com.solvilix.biz.studyroom.postread.view.PostReadView;
import com.solvilix.biz.studyroom.postwrite.widget.ContentItem;
import com.solvilix.biz.studyroom.postwrite.widget.ContentSerializer;
import com.solvilix.biz.web.SolvilixWebPageActivity;

import org.apache.commons.lang.StringUtils;

import java.util.List;

/**
 * The post reading screen: the post (author, title, text, tags, the linked object) as the header
 * of its comment list, and a bar at the bottom to vote and to write a comment or a reply. The
 * author's own post offers delete in the menu, anyone else's report.
 */
public class StudyRoomPostReadViewImpl extends SBMvpView<PostReadPresenter> implements PostReadView {

    private final Activity activity;
    /**
     * The author's id: known from the start when a whole post was passed, otherwise set by
     * setAuthorId once the content has loaded.
     */
    private String authorId;
    private final int type;

    /**
     * The header and its child views come from a separate layout, not from the activity; they
     * appear only once showCommentList adds the header to the list.
     */
    private final View header;
    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView timeView;
    private final TextView titleView;
    private final LinearLayout contentLayout;
    private final TextView structureView;
    private final LinearLayout tagsLayout;
    private final TextView countsView;
    private final TextView voteButton;
    private final EditText commentInput;

    /**
     * The content shown last. It is null until showContent runs, which is why the structure click
     * checks it.
     */
    private StudyRoomPostContent content;
    /**
     * The three counts are kept so that showCounts can redraw all of them when only some change.
     */
    private int repostCount;
    private int commentCount;
    private int voteCount;
    /**
     * The id of the user whose comment is being answered; null while commenting on the post.
     */
    private String replyUserId;

    public StudyRoomPostReadViewImpl(Activity activity, String userId, int type) {
        super(activity);
        this.activity = activity;
        this.authorId = userId;
        this.type = type;

        header = LayoutInflater.from(activity).inflate(R.layout.biz_layout_studyroom_post_read_header, null);
        avatarView = (ImageView) header.findViewById(R.id.iv_studyroom_post_read_avatar);
        nameView = (TextView) header.findViewById(R.id.tv_studyroom_post_read_name);
        timeView = (TextView) header.findViewById(R.id.tv_studyroom_post_read_time);
        titleView = (TextView) header.findViewById(R.id.tv_studyroom_post_read_title);
        contentLayout = (LinearLayout) header.findViewById(R.id.layout_studyroom_post_read_content);
        structureView = (TextView) header.findViewById(R.id.tv_studyroom_post_read_structure);
        tagsLayout = (LinearLayout) header.findViewById(R.id.layout_studyroom_post_read_tags);
        countsView = (TextView) header.findViewById(R.id.tv_studyroom_post_read_counts);

        // Unlike the header views, the vote button and the comment input belong to the activity
        // layout.
        voteButton = (TextView) activity.findViewById(R.id.tv_studyroom_post_read_vote);
        commentInput = (EditText) activity.findViewById(R.id.et_studyroom_post_read_comment);

        View.OnClickListener authorClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getModel().showAuthorProfile();
            }
        };
        avatarView.setOnClickListener(authorClick);
        nameView.setOnClickListener(authorClick);
        structureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before the content has loaded are ignored.
                if (content != null) {
                    getModel().onStructureClick(content.structuralContent);
                }
            }
        });
        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getModel().onVoteClick();
            }
        });
        activity.findViewById(R.id.tv_studyroom_post_read_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input made only of spaces counts as empty and
                // shows a toast instead of being sent.
                String text = commentInput.getText().toString().trim();
                if (text.isEmpty()) {
                    showToast(getActivity().getString(R.string.biz_text_studyroom_comment_empty));
                    return;
                }
                // Clearing waits for the callback, so the typed text stays in the input until
                // onReply runs.
                getModel().sendComment(text, new PostReadPresenter.ReplyCallback() {
                    @Override
                    public void onReply(StudyRoomComment comment) {
                        commentInput.setText("");
                        // showReplyHint(null) restores the plain comment hint. replyUserId is
                        // cleared as well, so a later back press no longer treats the screen as
                        // replying.
                        showReplyHint(null);
                        replyUserId = null;
                        hideKeyboard();
                    }
                });
            }
        });
    }

    @Override
    protected int getIndicatorId() {
        return R.id.indicator_studyroom_post_read;
    }

    @Override
    public void openPost(StudyRoomPost post) {
        // Opens another read screen on top of this one, by the post's id.
        activity.startActivity(StudyRoomPostReadActivity.createIdIntent(activity, post.id));
    }

    @Override
    public void showContent(StudyRoomPostContent content) {
        this.content = content;
        titleView.setText(content.title);
        // A null or empty title hides the title line.
        titleView.setVisibility(TextUtils.isEmpty(content.title) ? View.GONE : View.VISIBLE);
        // Uses content when it is non-null and the digest otherwise, then parses that text into
        // items. For example, a null content with a digest of "hi" parses "hi".
        showParagraphs(ContentSerializer.parseContent(StringUtils.defaultString(content.content, content.digest)));
        // The structure link shows only when there is a structure with a non-empty title.
        if (content.structuralContent != null && !TextUtils.isEmpty(content.structuralContent.title)) {
            structureView.setText(content.structuralContent.title);
            structureView.setVisibility(View.VISIBLE);
        } else {
            structureView.setVisibility(View.GONE);
        }
        // This is the base view's no-argument showContent, not this overload.
        showContent();
    }

    /**
     * The post as the writer made it (the editor's HTML read back into its items): each text a
     * paragraph, each picture at its place.
     */
    private void showParagraphs(List<ContentItem> items) {
        // The layout is cleared first, so updateContent redraws the paragraphs instead of
        // appending to them.
        contentLayout.removeAllViews();
        float density = activity.getResources().getDisplayMetrics().density;
        for (ContentItem item : items) {
            if (item.type == ContentItem.TYPE_IMAGE) {
                ImageView picture = new ImageView(activity);
                picture.setAdjustViewBounds(true);
                // 8 dp of top padding, converted with the screen density: at density 3.0 that is
                // 24 px.
                picture.setPadding(0, (int) (8 * density), 0, 0);
                ImageLoader.loadImage(activity, picture, item.path);
                contentLayout.addView(picture, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                TextView paragraph = new TextView(activity);
                paragraph.setPadding(0, (int) (8 * density), 0, 0);
                // setTextSize with a single argument is in sp.
                paragraph.setTextSize(16);
                paragraph.setText(item.text);
                contentLayout.addView(paragraph);
            }
        }
    }

    @Override
    public void showTag(StudyRoomTag tag) {
        activity.startActivity(StudyRoomTagDetailActivity.newIntent(activity, tag));
    }

    @Override
    public void showCommentList(StudyRoomCommentListViewImpl listView) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        container.addView(listView.getRootView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The list gets the same header instance the constructor inflated.
        listView.addHeaderView(header);
    }

    @Override
    public void showAuthor(String name, CharSequence timeMessage, String avatarUrl) {
        nameView.setText(name);
        timeView.setText(timeMessage);
        ImageLoader.loadImage(activity, avatarView, avatarUrl);
    }

    @Override
    public void showTags(List<StudyRoomTag> tags) {
        // The tag views are cleared first, so a null list leaves no tags showing.
        tagsLayout.removeAllViews();
        if (tags == null) {
            return;
        }
        for (final StudyRoomTag tag : tags) {
            TextView tagView = (TextView) LayoutInflater.from(activity)
                    .inflate(R.layout.biz_item_studyroom_post_read_tag, tagsLayout, false);
            // Each tag is shown as its name with a leading "#", and a tap passes that tag object
            // to the presenter.
            tagView.setText("#" + tag.name);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getModel().onTagClick(tag);
                }
            });
            tagsLayout.addView(tagView);
        }
    }

    /**
     * A negative count leaves that number as it was.
     */
    @Override
    public void showCounts(int repostCount, int commentCount, int voteCount) {
        // Each negative argument keeps the stored value. For example, after (2, 3, 4), a call of
        // (-1, 5, -1) shows 2, 5 and 4.
        if (repostCount >= 0) this.repostCount = repostCount;
        if (commentCount >= 0) this.commentCount = commentCount;
        if (voteCount >= 0) this.voteCount = voteCount;
        countsView.setText(activity.getString(R.string.biz_text_studyroom_post_read_counts,
                this.repostCount, this.commentCount, this.voteCount));
    }

    @Override
    public void setLikeState(boolean likeState) {
        voteButton.setSelected(likeState);
        voteButton.setText(likeState ? R.string.biz_text_studyroom_voted : R.string.biz_text_studyroom_vote);
    }

    @Override
    public void markVoted() {
        setLikeState(true);
    }

    @Override
    public void markUnvoted() {
        setLikeState(false);
    }

    @Override
    public boolean setupMenu(Menu menu) {
        activity.getMenuInflater().inflate(R.menu.biz_actionbar_studyroom_post_read, menu);
        // The post counts as mine only when the author id is non-empty and equals the stored user
        // id. While the author is still unknown, the menu offers report.
        boolean mine = StringUtils.isNotEmpty(authorId)
                && StringUtils.equals(authorId, UserPreferences.getUserIdString(activity));
        menu.findItem(R.id.menu_studyroom_post_delete).setVisible(mine);
        menu.findItem(R.id.menu_studyroom_post_report).setVisible(!mine);
        return true;
    }

    @Override
    public boolean handleMenuClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_studyroom_post_delete) {
            // Delete asks for confirmation first: only OK reaches the presenter, and cancel just
            // closes the dialog.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.biz_text_studyroom_delete_title)
                    .setPositiveButton(R.string.common_text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getModel().onDeleteClick();
                        }
                    })
                    .setNegativeButton(R.string.common_text_cancel, null)
                    .show();
            return true;
        } else if (id == R.id.menu_studyroom_post_report) {
            getModel().openReportPage();
            return true;
        } else if (id == android.R.id.home) {
            // android.R.id.home is the toolbar's up arrow, which closes the screen.
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * Back first drops a reply target, then leaves the screen.
     */
    @Override
    public boolean handleBackPress() {
        // A non-null reply target makes back clear the target and the author name through the
        // presenter and consume the press. Returning false lets the caller go on with its normal
        // back handling.
        if (replyUserId != null) {
            getModel().clearReplyTarget();
            getModel().clearAuthor();
            return true;
        }
        return false;
    }

    /**
     * Called as the screen goes: the keyboard goes with it.
     */
    @Override
    public void dismissKeyboard() {
        hideKeyboard();
    }

    @Override
    public void openLink(String url) {
        openWebPage(url);
    }

    @Override
    public void finishPage() {
        activity.finish();
    }

    @Override
    public void updateContent(StudyRoomPostContent content) {
        showContent(content);
    }

    /**
     * Opens the report screen for the post's report URL.
     */
    @Override
    public void openReportPage(String reportUrl) {
        // A blank URL opens nothing.
        if (StringUtils.isNotBlank(reportUrl)) {
            activity.startActivity(SolvilixReportActivity.createIntent(activity, reportUrl));
        }
    }

    /**
     * The id of the user the next comment answers (null: the post).
     */
    @Override
    public void setReplyUserId(String userId) {
        replyUserId = userId;
    }

    @Override
    public void showToast2(String message) {
        showToast(message);
    }

    @Override
    public void openObjectLink(String url) {
        openWebPage(url);
    }

    /**
     * The name of the user being answered, as the input's hint; null for a comment on the post.
     */
    @Override
    public void showReplyHint(String name) {
        if (name == null) {
            commentInput.setHint(R.string.biz_text_studyroom_comment_hint);
        } else {
            // The name is formatted into the reply hint, and the input takes focus with the
            // keyboard shown, so the user can type right away.
            commentInput.setHint(activity.getString(R.string.biz_text_studyroom_reply_hint, name));
            commentInput.requestFocus();
            showKeyboard();
        }
    }

    /**
     * Opens the tag the post's linked object is.
     */
    @Override
    public void openTagById(String tagId) {
        activity.startActivity(StudyRoomTagDetailActivity.newIntent(activity, tagId));
    }

    @Override
    public void openProfile(String userId) {
        activity.startActivity(ProfileActivity.newIntent(activity, userId));
    }

    /**
     * The author's id, once a post opened by id has loaded.
     */
    @Override
    public void setAuthorId(String userId) {
        authorId = userId;
        // invalidateOptionsMenu makes setupMenu run again, so delete or report now follows the
        // newly known author.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void hideLoading() {
        // Hiding the loading indicator goes through the base showContent.
        showContent();
    }

    /**
     * The post was reported.
     */
    @Override
    public void showReported() {
        showToast(activity.getString(R.string.biz_text_studyroom_reported));
    }

    /**
     * The post was deleted: the screen closes.
     */
    @Override
    public void onPostDeleted() {
        // The toast is shown before finish, so it stays on screen after the activity closes.
        Toast.makeText(activity, R.string.biz_text_studyroom_deleted, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    /**
     * Opened from a comment button on a post nobody has commented on yet: straight to writing.
     */
    @Override
    public void focusCommentInput() {
        commentInput.requestFocus();
        showKeyboard();
    }

    @Override
    public void showEmptyState() {
        // An empty post uses the same base error state as a failed load.
        showError();
    }

    @Override
    public void showLoadFailure() {
        showError();
    }

    /**
     * Only the news app (package com.solvilix.news) asks for this; it has nothing to open here.
     */
    @Override
    public void openInNewsApp(String objectId) {
    }

    @Override
    public void hideProgress() {
        dismissProgress();
    }

    private void openWebPage(String url) {
        // Both openLink and openObjectLink end here, and a blank URL is ignored.
        if (StringUtils.isNotBlank(url)) {
            activity.startActivity(SolvilixWebPageActivity.createIntent(activity, url));
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT requests the keyboard but does not force it.
            imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is hidden by the input's window token, with flags 0.
            imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        }
    }
}
