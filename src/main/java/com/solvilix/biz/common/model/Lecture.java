/*
 * Holds only the id of a lecture's live room.
 */
package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * 课程直播房间信息
 */
public class Lecture extends Model {

    public String roomId;
}
