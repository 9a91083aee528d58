/*
 * Holds one comment on an answer: its text, vote count and vote state, creation and update times,
 * report link, and its author as a nested record.
 */
package com.solvilix.api.ask.model;

import com.solvilix.base.http.Model;

/**
 * 用户发问详情下，某一个回答下的评论
 */
public class AskAnswerComment extends Model {

    public String id;
    public int numVote;         // 点赞数
    public String body;         // 回复内容
    public String updateAt;     // 更新时间
    public String createdAt;  // 创建时间
    public String reportUrl;  // 举报链接
    public boolean voted;       // 点赞状态
    /**
     * Author of the comment, parsed into the nested User type with id, username, nickname and
     * avatar.
     */
    public User user;

    public class User extends Model {
        public String id;
        public String username;
        public String avatar;
        public String nickname;
    }
}
