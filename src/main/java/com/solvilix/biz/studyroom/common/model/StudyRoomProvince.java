/*
 * A province as listed by the server: an id and a display name.
 */
package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * A province.
 */
public class StudyRoomProvince extends Model {

    public String id;
    public String name;
}
