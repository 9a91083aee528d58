/*
 * Wraps one StudyRoomPostContent so it can travel as an event object, like the other events in
 * this package.
 */
package com.solvilix.biz.studyroom.common.mvp.post.event;

import com.solvilix.biz.common.BizBaseModule;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostContent;

public class PostContentEvent extends BizBaseModule {

    public StudyRoomPostContent content;

    public PostContentEvent(StudyRoomPostContent content) {
        this.content = content;
    }
}
