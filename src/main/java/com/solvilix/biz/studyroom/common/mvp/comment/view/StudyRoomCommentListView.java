/*
 * UI operations the presenter calls on the comment list. The view's model type is
 * StudyRoomCommentActions, and that is how the view's events get back to the presenter.
 */
package com.solvilix.biz.studyroom.common.mvp.comment.view;

import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.studyroom.common.model.StudyRoomComment;
import com.solvilix.biz.studyroom.common.mvp.comment.presenter.StudyRoomCommentActions;

public interface StudyRoomCommentListView extends SBMvpViewContract<StudyRoomCommentActions> {
    void refresh();

    public void showMoreDialog(StudyRoomComment comment, int position);

    void reportComment(StudyRoomComment comment);

    void showProfile(StudyRoomComment comment);
}
