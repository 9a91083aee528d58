package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * How many study-room messages are unread.
 */
public class StudyRoomMessageCount extends Model {

    public int count;
}
