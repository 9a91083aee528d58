/*
 * Carries an author's username, nickname, numeric id and avatar, and can fill these from a User.
 */
package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * 作者信息
 */
public class Author extends Model {
    public String username;
    public String nickname;
    public long id;
    public String avatar;

    /**
     * Overwrites this object's fields in place and returns this, so it can be chained after
     * construction; a null user throws NullPointerException.
     */
    public Author toAuthor(User user) {
        this.username = user.username;
        this.nickname = user.nickname;
        this.id = user.userId;
        this.avatar = user.avatar;
        return this;
    }
}
