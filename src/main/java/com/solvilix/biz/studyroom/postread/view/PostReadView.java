/*
 * Declares what the post-reading screen must offer its PostReadPresenter: rendering a post's
 * content, author line, tags, counts and comment list, reacting to menu and back presses, opening
 * links, tags, profiles and report pages, and reflecting vote, loading and deletion states. The
 * presenter drives each call, and the interface itself holds no state.
 */
package com.solvilix.biz.studyroom.postread.view;

import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostContent;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.mvp.comment.view.impl.StudyRoomCommentListViewImpl;
import com.solvilix.biz.studyroom.postread.presenter.PostReadPresenter;

import java.util.List;

public interface PostReadView extends SBMvpViewContract<PostReadPresenter> {

    void openPost(StudyRoomPost post);

    void showContent(StudyRoomPostContent content);

    void showTag(StudyRoomTag tag);

    void showCommentList(StudyRoomCommentListViewImpl listView);

    void showAuthor(String name, CharSequence timeMessage, String avatarUrl);

    void showTags(List<StudyRoomTag> tags);

    void showCounts(int repostCount, int commentCount, int voteCount);

    void setLikeState(boolean likeState);

    /**
     * Both menu hooks return a boolean in the manner of Android's options-menu callbacks, whose
     * result reports whether the menu was set up or the click was consumed.
     */
    boolean setupMenu(Menu menu);

    boolean handleMenuClick(MenuItem item);

    /**
     * Back first drops a reply target; true when it did, so the screen stays.
     */
    boolean handleBackPress();

    void dismissKeyboard();

    void openLink(String url);

    void finishPage();

    void updateContent(StudyRoomPostContent content);

    void openReportPage(String reportUrl);

    /**
     * Sets the user a new comment replies to; this is the reply target that handleBackPress can
     * drop.
     */
    void setReplyUserId(String userId);

    void showToast2(String message);

    void openObjectLink(String url);

    void showReplyHint(String name);

    void openTagById(String tagId);

    void openProfile(String userId);

    void setAuthorId(String userId);

    void hideLoading();

    void showReported();

    void onPostDeleted();

    void focusCommentInput();

    void showEmptyState();

    /**
     * Shows the post as voted (or not) at once, before the server answers.
     */
    void markVoted();

    /**
     * Counterpart of markVoted, showing the unvoted state ahead of the server reply.
     */
    void markUnvoted();

    void showLoadFailure();

    /**
     * Opens an object of the news app by its id.
     */
    void openInNewsApp(String objectId);

    void hideProgress();
}
