/*
 * Share content for each of four channels, each with its own title, text and image link.
 */
package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * Share texts for each channel.
 */
public class StudyRoomShareText extends Model {

    public Channel friends;
    public Channel moments;
    public Channel weibo;
    public Channel qzone;

    public static class Channel extends Model {
        public String title;
        public String content;
        public String img;
    }
}
