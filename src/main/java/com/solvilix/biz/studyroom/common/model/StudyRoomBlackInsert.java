package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * The user to add to the viewer's block list.
 */
public class StudyRoomBlackInsert extends Model {

    public String userId;

    public StudyRoomBlackInsert(String userId) {
        this.userId = userId;
    }
}
