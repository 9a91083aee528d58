package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * The post a repost points at.
 */
public class StudyRoomRepost extends Model {

    public String id;
    public StudyRoomUserData user;
    public String digest;
    public String title;
    public int status;
}
