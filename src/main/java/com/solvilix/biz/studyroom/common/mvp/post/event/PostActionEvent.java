/*
 * Event carrying a post and an action code; PostPresenterImpl treats 1 as update, 2 as add, 3 as
 * delete and 4 as uncollect.
 */
package com.solvilix.biz.studyroom.common.mvp.post.event;

import com.solvilix.biz.common.BizBaseModule;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;

public class PostActionEvent extends BizBaseModule {

    public StudyRoomPost post;

    public int actionType;

    public PostActionEvent(int actionType, StudyRoomPost post) {
        this.post = post;
        this.actionType = actionType;
    }
}
