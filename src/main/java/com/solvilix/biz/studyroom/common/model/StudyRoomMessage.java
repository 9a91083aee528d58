package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * A reply to me: who wrote it, on which post, and the comment.
 */
public class StudyRoomMessage extends Model {

    public String id;
    public StudyRoomUserData user;
    public StudyRoomPost post;
    public StudyRoomComment comment;
    public int status;
    public String createdAt;
}
