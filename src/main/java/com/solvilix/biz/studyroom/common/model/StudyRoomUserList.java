package com.solvilix.biz.studyroom.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * One page of users: the total count and this page's items.
 */
public class StudyRoomUserList extends Model {

    public int total;
    public List<StudyRoomUser> objects;
}
