/*
 * Names a post by id so a receiving presenter refetches and redraws that post.
 */
package com.solvilix.biz.studyroom.common.mvp.post.event;

import com.solvilix.biz.common.BizBaseModule;

public class RefreshPostEvent extends BizBaseModule {

    public String postId;

    public RefreshPostEvent(String postId) {
        this.postId = postId;
    }
}
