/*
 * Models a tag with id, category, name, description, share data and image URLs. Equality and
 * hashing both go by id alone: a null id hashes to 0, and two tags with null ids compare equal.
 */
package com.solvilix.biz.studyroom.common.model;

import com.solvilix.api.common.ShareUrls;
import com.solvilix.base.http.Model;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 双沟标签实体类
 * id : 服务端的标签id
 * category ：标签的类型，用于标识是什么标签
 * name ： 标签名称
 */
public class StudyRoomTag extends Model {

    public String id;
    public int category;
    public String name;
    public String description;
    public ShareUrls shareUrls;
    public StudyRoomShareText shareText;
    public List<String> imgUrls;

    @Override
    public boolean equals(Object o) {
        return o instanceof StudyRoomTag && StringUtils.equals(id, ((StudyRoomTag) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

}
