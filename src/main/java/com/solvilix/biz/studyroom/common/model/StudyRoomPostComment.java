package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * A comment to send: the comment it answers (or null) and its text.
 */
public class StudyRoomPostComment extends Model {

    public String parentId;
    public String content;

    public StudyRoomPostComment() {
    }

    public StudyRoomPostComment(String parentId, String content) {
        this.parentId = parentId;
        this.content = content;
    }
}
