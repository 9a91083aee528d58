/*
 * A page of tags: total as reported, objects holding this page's tags.
 */
package com.solvilix.biz.studyroom.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * One page of tags.
 */
public class StudyRoomTagList extends Model {

    public int total;
    public List<StudyRoomTag> objects;
}
