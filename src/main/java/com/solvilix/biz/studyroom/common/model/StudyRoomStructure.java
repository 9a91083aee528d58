package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

/**
 * 运营推荐/广告/其他信息
 */
public class StudyRoomStructure extends Model {

    //推荐位置的id
    public String objectId;

    /**
     * 推荐类别
     */
    public int objectType;

    /**
     * 推荐位置头图
     */
    public String imageUrl;

    /**
     * 推荐位置标题
     */
    public String title;

    /**
     * 推荐位置内容
     */
    public String content;

    /**
     * 推荐位置的跳转链接
     */
    public String redirectUrl;
}
