/*
 * A page of comments: total as reported, objects holding this page's comments.
 */
package com.solvilix.biz.studyroom.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * One page of comments.
 */
public class StudyRoomCommentList extends Model {

    public int total;
    public List<StudyRoomComment> objects;
}
