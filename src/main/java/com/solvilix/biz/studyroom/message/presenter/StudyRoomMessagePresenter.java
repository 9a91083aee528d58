/*
 * Presenter contract used by the activity: reload the list, flush queued comments, and switch back
 * to the status 1 message list.
 */
package com.solvilix.biz.studyroom.message.presenter;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.studyroom.message.model.StudyRoomMessageApi;
import com.solvilix.biz.studyroom.message.view.StudyRoomMessageView;

public interface StudyRoomMessagePresenter extends SBMvpPresenter<StudyRoomMessageApi, StudyRoomMessageView> {

    void refreshList();
    void submitPendingComments();
    void loadNewMessages();
}
