package com.solvilix.biz.studyroom.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * One page of study-room messages.
 */
public class StudyRoomMessageList extends Model {

    public int total;
    public List<StudyRoomMessage> objects;
}
