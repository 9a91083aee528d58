/*
 * Callbacks that the message view and its list adapter invoke on the presenter: navigation,
 * opening and sending a reply, queuing comments and loading more.
 */
package com.solvilix.biz.studyroom.message.presenter;

import com.solvilix.base.mvp3.ViewModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomMessage;

public interface StudyRoomMessageActions extends ViewModel {

    void openProfile(StudyRoomMessage message);

    void openPost(StudyRoomMessage message);

    void openReplyBox(StudyRoomMessage message, int position);

    void submitReply(StudyRoomMessage message, String reply, SentCallback sentCallback);

    void addPendingComment(String comment);

    void loadMore();

    /**
     * Invoked after a reply posts successfully, and not on failure.
     */
    interface SentCallback {
        void onSent();
    }
}
