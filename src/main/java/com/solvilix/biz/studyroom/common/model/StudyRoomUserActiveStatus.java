package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * 获取当前用户的入驻状态返回的数据结构
 */
public class StudyRoomUserActiveStatus extends Model {

    //true为已入驻，false为未入驻
    public boolean created;

}
