package com.solvilix.biz.studyroom.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * One page of posts: the total count and this page's items.
 */
public class StudyRoomPostPage extends Model {

    public int total;
    public List<StudyRoomPost> objects;
}
