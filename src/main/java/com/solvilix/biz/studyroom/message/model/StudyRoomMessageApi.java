/*
 * Model contract for the message screen: fetch one page of messages for a status, and post a reply
 * under a post's comment, both as Rx observables.
 */
package com.solvilix.biz.studyroom.message.model;

import com.solvilix.biz.common.mvp3.SBMvpModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomComment;
import com.solvilix.biz.studyroom.common.model.StudyRoomMessageList;

import rx.Observable;

public interface StudyRoomMessageApi extends SBMvpModel {

    Observable<StudyRoomMessageList> fetchMessages(int status, int page);

    Observable<StudyRoomComment> postComment(String postId, String commentId, String comment);

}
