package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * The app a post was written from.
 */
public class StudyRoomPostSource extends Model {

    public String name;
    public String codeName;
}
