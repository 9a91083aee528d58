/*
 * Holds one page of reply entries, each with creation time, content and user id, plus a separate
 * Reply shape.
 */
package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

import java.util.List;

public class FeedbackReply extends Model {
    public int ipp;
    public List<ReplyInfo> objects;
    public int total;
    public int page;

    public static class ReplyInfo extends Model {
        public String createdAt;
        public String content;
        public String userId;
    }

    /**
     * Unlike ReplyInfo, names the replier instead of giving a user id.
     */
    public static class Reply extends Model {
        // 回复人姓名
        public String replierName;
        // 回复内容
        public String content;
        // 回复时间
        public String replyTime;
    }
}
