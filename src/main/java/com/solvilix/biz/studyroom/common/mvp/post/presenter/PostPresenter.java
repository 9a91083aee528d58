/*
 * Presenter contract over the post API and PostView, adding review-mode and current-tag setters
 * that shape how posts are shown and which ones are filtered.
 */
package com.solvilix.biz.studyroom.common.mvp.post.presenter;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.mvp.post.api.StudyRoomPostApi;
import com.solvilix.biz.studyroom.common.mvp.post.view.PostView;

public interface PostPresenter extends SBMvpPresenter<StudyRoomPostApi, PostView> {

    void resetReviewMode();

    void setReviewMode(boolean state);

    void setCurrentTag(StudyRoomTag tag);

}
