package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * A city of a province.
 */
public class StudyRoomCity extends Model {

    public String id;
    public String name;
}
