package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * Whether the viewer has blocked a user.
 */
public class StudyRoomBlackStatus extends Model {

    public boolean exists;
}
