/*
 * A post comment as the server sends it: author, replied-to user, text, creation time, source app
 * and report link.
 */
package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * A comment on a post.
 */
public class StudyRoomComment extends Model {

    public String id;
    public StudyRoomUserData user;
    public StudyRoomUserData replyUser;
    public String content;
    public String createdAt;
    public StudyRoomPostSource source;
    public String reportUrl;
}
