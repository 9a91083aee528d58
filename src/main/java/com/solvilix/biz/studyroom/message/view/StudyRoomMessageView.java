/*
 * Contract the presenter uses to drive the message screen: swapping the list's load listener,
 * filling or extending the list, the footer, the reply editor and navigation.
 */
package com.solvilix.biz.studyroom.message.view;

import com.solvilix.biz.common.cview.loading.LoadingListener;
import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.studyroom.common.model.StudyRoomMessage;
import com.solvilix.biz.studyroom.common.model.StudyRoomMessageList;
import com.solvilix.biz.studyroom.message.presenter.StudyRoomMessageActions;

public interface StudyRoomMessageView extends SBMvpViewContract<StudyRoomMessageActions> {
    void setLoadListener(LoadingListener listener);

    void refreshList();

    void showFootView();

    void triggerLoadMore();

    void setMessages(StudyRoomMessageList messages);

    void appendMessages(StudyRoomMessageList messages);

    void showReplyBox(StudyRoomMessage message, int position);

    void showProfile(StudyRoomMessage message);

    void showPost(StudyRoomMessage message);

    /**
     * Returns true only when it actually hid an open editor, which lets callers treat the back
     * press as consumed.
     */
    boolean closeEditor();
}
