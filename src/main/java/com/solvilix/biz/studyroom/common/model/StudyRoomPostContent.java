/*
 * Carries the full data for one post fetched by id: the StudyRoomPost fields plus the content
 * body, share text and share URLs. convertToPost copies the shared fields into a new StudyRoomPost
 * so code that works on that model can take this data.
 */
package com.solvilix.biz.studyroom.common.model;

import com.solvilix.api.common.ShareUrls;
import com.solvilix.base.http.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * PostContent接口返回的数据ById
 */
public class StudyRoomPostContent extends Model {

    public String id;
    public StudyRoomUserData user;
    public StudyRoomPostSource source;
    public String digest;
    // 根据postType决定是否为null
    public String title;
    // 根据postType决定是否为null
    public String content;

    public List<StudyRoomPostImageUrl> imagesUrls;

    public int numRepost;
    public int numComment;
    // 被赞的数量
    public int numVote;
    public String createdAt;
    public String updatedAt;
    // post帖子类型
    public int postType;
    public StudyRoomRepost originalPost;
    // 展示状态
    public int status;
    public boolean isVoted;
    public StudyRoomStructure structuralContent;
    public List<StudyRoomTag> tags;
    public StudyRoomShareText shareText;
    public ShareUrls shareUrls;


    /**
     * Copies by plain assignment, so lists and nested objects are shared by reference: adding to
     * post.tags or to a non-null post.imagesUrls also changes this object. content, shareText and
     * shareUrls have no counterpart and are dropped, and post.reportUrl stays null.
     */
    public StudyRoomPost convertToPost() {
        StudyRoomPost post = new StudyRoomPost();
        post.id = this.id;
        post.user = this.user;
        post.source = this.source;
        post.digest = this.digest;
        post.title = this.title;
        // A null image list becomes a new empty list, so the returned post's imagesUrls is never
        // null and can be iterated without a check.
        if (this.imagesUrls == null) {
            post.imagesUrls = new ArrayList<>();
        } else {
            post.imagesUrls = this.imagesUrls;
        }
        post.numRepost = this.numRepost;
        post.numComment = this.numComment;
        post.numVote = this.numVote;
        post.createdAt = this.createdAt;
        post.updatedAt = this.updatedAt;
        post.tags = this.tags;
        post.postType = this.postType;
        post.originalPost = this.originalPost;
        post.isVoted = this.isVoted;
        post.status = this.status;
        post.structuralContent = this.structuralContent;
        return post;
    }
}
