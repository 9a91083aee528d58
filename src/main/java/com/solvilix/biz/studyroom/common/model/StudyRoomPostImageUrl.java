package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * An image of a post.
 */
public class StudyRoomPostImageUrl extends Model {

    public String url;
    public int width;
    public int height;
}
