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

    void showPost(StudyRoomPost post);

    void showContent(StudyRoomPostContent content);

    void showTag(StudyRoomTag tag);

    void showCommentList(StudyRoomCommentListViewImpl listView);

    void showAuthor(String name, CharSequence timeMessage, String avatarUrl);

    void showTags(List<StudyRoomTag> tags);

    void showCounts(int repostCount, int commentCount, int voteCount);

    void setLikeState(boolean likeState);

    /**
     * Menu setup and item clicks go through the view, and both return a boolean for the caller to
     * pass on.
     */
    boolean setupMenu(Menu menu);

    boolean handleMenuClick(MenuItem item);

    /**
     * Lets the presenter ask whether the post is scrolled to the top.
     */
    boolean isAtTop();

    void showReplyDialog();

    void showReplyTo(String name);

    void finishPage();

    void updateContent(StudyRoomPostContent content);

    void showError(String message);

    void showMessage(String message);

    void showToast2(String message);

    void showCommentCount(String cnt);

    void showTitle(String title);

    void showCreator(String creator);

    void showAvatar(String avatar);

    void showCover(String imageUrl);

    void hideLoading();

    void showRefreshEnd();

    void showLikeSuccess();

    void refreshView();

    void showEmptyState();

    /**
     * Shows the post as voted (or not) at once, before the server answers.
     */
    void markVoted();

    void markUnvoted();

    void showLoadFailure();

    /**
     * Opens an object of the news app by its id.
     */
    void openInNewsApp(String objectId);

    void hideProgress();
}
