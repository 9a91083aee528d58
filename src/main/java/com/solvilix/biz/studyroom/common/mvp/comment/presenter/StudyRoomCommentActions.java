/*
 * Callbacks the comment list view sends to its model. The presenter implements them, and the view
 * reaches them through getModel() when a comment is tapped or a dialog option is chosen.
 */
package com.solvilix.biz.studyroom.common.mvp.comment.presenter;

import com.solvilix.base.mvp3.ViewModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomComment;

public interface StudyRoomCommentActions extends ViewModel {
    void showMoreDialog(StudyRoomComment comment, int position);
    void deleteComment(StudyRoomComment comment);
    void reportComment(StudyRoomComment comment);
    void showProfile(StudyRoomComment comment);
}
