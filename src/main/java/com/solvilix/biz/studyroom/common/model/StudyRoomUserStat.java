package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * A user's study-room counts and how the viewer follows them (0 none, 1 following, 2 mutual, 3 followed by them).
 */
public class StudyRoomUserStat extends Model {

    public int numPost;
    public int numFollowing;
    public int numFollower;
    public int followStatus;
}
