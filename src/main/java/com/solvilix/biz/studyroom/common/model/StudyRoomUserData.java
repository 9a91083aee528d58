package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * The user fields embedded in posts, comments, profiles and messages.
 */
public class StudyRoomUserData extends Model {

    public String id;
    public String avatar;
    public String nickname;
    public String username;
}
