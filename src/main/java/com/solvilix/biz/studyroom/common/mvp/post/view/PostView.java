package com.solvilix.biz.studyroom.common.mvp.post.view;

import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.model.StudyRoomUserData;
import com.solvilix.biz.studyroom.common.mvp.post.presenter.PostActionHandler;

/**
 * A list of study room posts, driven by PostPresenter: it reports the user's actions on a post to
 * the PostActionHandler and opens the screens the presenter decides on.
 */
public interface PostView extends SBMvpViewContract<PostActionHandler> {

    void setPresenter(PostActionHandler handler);

    void reloadUnlessDestroyed();

    boolean handleBackPress();

    void showPostDetail(StudyRoomPost post, boolean reviewMode, boolean isAuthor);

    void showTag(StudyRoomTag tag);

    void showPostInTag(StudyRoomPost post, StudyRoomTag tag);

    void refreshPost(StudyRoomPost post, boolean reviewMode);

    void showPostActions(StudyRoomPost post, boolean reviewMode);

    void onCollected();

    void onUncollected();

    void openReportPage(String reportUrl);

    void onPostDeleted();

    void openUser(StudyRoomUserData user);

    void openUrl(String url);

    void openObject(String objectId);

    void openNewsArticle(String objectId);

    void openWebPage(String url);

    void updatePost(StudyRoomPost post);

    void addPost(StudyRoomPost post);

    void removePost(StudyRoomPost post);
}
