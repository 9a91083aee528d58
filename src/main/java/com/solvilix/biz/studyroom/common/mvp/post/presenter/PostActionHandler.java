/*
 * Callbacks the post view invokes for user gestures on a post, tag or structure; PostPresenterImpl
 * implements them, answering some by navigating the view and others with server calls.
 */
package com.solvilix.biz.studyroom.common.mvp.post.presenter;

import com.solvilix.base.mvp3.ViewModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;
import com.solvilix.biz.studyroom.common.model.StudyRoomStructure;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;

public interface PostActionHandler extends ViewModel {

    void showPostDetail(StudyRoomPost post);

    void openStructure(StudyRoomStructure structure);

    void showPostInTag(StudyRoomPost post);

    void showTag(StudyRoomTag tag);

    void refreshPost(StudyRoomPost post);

    /**
     * The implementation picks vote or cancel from the post's isVoted value, so the post passed in
     * should reflect the latest state.
     */
    void togglePostVote(StudyRoomPost post);

    void showPostActions(StudyRoomPost post);

    void collectPost(StudyRoomPost post);

    void uncollectPost(StudyRoomPost post);

    void reportPost(StudyRoomPost post);

    void deletePost(StudyRoomPost post);

    void openUser(StudyRoomPost post);

}
