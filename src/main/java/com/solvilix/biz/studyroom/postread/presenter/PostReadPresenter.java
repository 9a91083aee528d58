package com.solvilix.biz.studyroom.postread.presenter;

import com.solvilix.base.mvp3.ViewModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomComment;
import com.solvilix.biz.studyroom.common.model.StudyRoomStructure;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;

/**
 * What the post reading view reports its user's actions to (PostReadPresenterImpl).
 */
public interface PostReadPresenter extends ViewModel {

    /**
     * Told when a sent comment has been accepted by the server.
     */
    interface ReplyCallback {
        void onReply(StudyRoomComment comment);
    }

    void closePage();

    void onDeleteClick();

    void showPostContent();

    void reportPost();

    void openReportPage();

    void showPostDetail();

    /**
     * Drops the reply target's name from the view.
     */
    void clearAuthor();

    void onVoteClick();

    /**
     * Sends a comment on the post, or a reply to the comment last picked; callback may be null.
     */
    void sendComment(String comment, ReplyCallback callback);

    void clearReplyTarget();

    void showAuthorProfile();

    void onTagClick(StudyRoomTag tag);

    void onStructureClick(StudyRoomStructure structure);
}
