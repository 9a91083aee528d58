package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * A user in a study-room user list, with the digest of the last post and how the viewer follows them.
 */
public class StudyRoomUser extends Model {

    public StudyRoomUserData user;
    public StudyRoomPost lastPost;
    public int followStatus;
}
