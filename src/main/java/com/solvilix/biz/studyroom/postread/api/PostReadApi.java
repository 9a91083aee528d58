package com.solvilix.biz.studyroom.postread.api;

import com.google.gson.JsonElement;
import com.solvilix.biz.common.mvp3.SBMvpModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomComment;
import com.solvilix.biz.studyroom.common.model.StudyRoomCommentList;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostContent;

import rx.Observable;

/**
 * Network calls for the post reading screen. The presenter subscribes on the io scheduler and
 * observes on the main thread, so implementations need not switch threads themselves. Each result
 * reaches the presenter through SBRespHandler callbacks.
 */
public interface PostReadApi extends SBMvpModel {

    /**
     * 根据 ID 获取帖子详情
     * @param id ID
     * @return Observable
     */
    Observable<StudyRoomPostContent> getPostContent(String id);

    /**
     * 获取评论列表
     * @param id post id
     * @param page page index
     * @return Observable
     */
    Observable<StudyRoomCommentList>  getComments(String id, int page);

    /**
     * 发评论
     * @param id id
     * @param replyId reply id
     * @param content content
     * @return Observable
     */
    Observable<StudyRoomComment> postComment(String id, String replyId, String content);

    /**
     * 删除帖子
     * @param id id
     * @return Observable
     */
    Observable<JsonElement> deletePost(String id);

    /**
     * 举报帖子
     * @param id id
     * @return Observable
     */
    Observable<JsonElement> reportPost(String id);

    /**
     * 点赞
     * @param id id
     * @return Observable
     */
    Observable<JsonElement> votePost(String id);

    /**
     * 取消点赞
     * @param id id
     * @return Observable
     */
    Observable<JsonElement> unvotePost(String id);
}
