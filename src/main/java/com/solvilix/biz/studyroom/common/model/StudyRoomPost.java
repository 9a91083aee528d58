/*
 * Holds one study-room post as a plain data model: author, source, text fields, an image list,
 * counters, timestamps, tags, an original post and structured content. Two posts count as equal
 * when their id strings match, so list lookups and hash-based collections treat posts with the
 * same id as one.
 */
package com.solvilix.biz.studyroom.common.model;

import com.solvilix.base.http.Model;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StudyRoomPost extends Model {

    public String id;
    public StudyRoomUserData user;
    //post来自哪
    public StudyRoomPostSource source;
    //post的摘要
    public String digest;
    //post的标题
    public String title;
    //post的图片地址
    public List<StudyRoomPostImageUrl> imagesUrls;
    //转发的数量
    public int numRepost;
    //评论的数量
    public int numComment;
    //赞的数量
    public int numVote;
    //创建时间
    public String createdAt;
    //更新时间
    public String updatedAt;
    public int postType;
    public int status;
    //当前用户对该post的赞状态(是否点过赞)
    public boolean isVoted;
    public List<StudyRoomTag> tags;
    public StudyRoomRepost originalPost;
    public String reportUrl;
    public StudyRoomStructure structuralContent;

    @Override
    public boolean equals(Object o) {
        // StringUtils.equals is null-safe, so two posts whose ids are both null also compare
        // equal.
        return o instanceof StudyRoomPost && StringUtils.equals(id, ((StudyRoomPost) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, matching equals; with a null id this call throws
        // NullPointerException.
        return id.hashCode();
    }
}
