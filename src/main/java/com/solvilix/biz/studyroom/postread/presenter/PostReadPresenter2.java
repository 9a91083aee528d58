package com.solvilix.biz.studyroom.postread.presenter;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;
import com.solvilix.biz.studyroom.postread.api.PostReadApi;
import com.solvilix.biz.studyroom.postread.view.PostReadView;

/**
 * Contract for the post reading screen. showPost starts from an already loaded post, and loadPost
 * starts from an id only and fetches the rest.
 */
public interface PostReadPresenter2 extends SBMvpPresenter<PostReadApi, PostReadView> {

    /**
     * 显示要阅读的帖子
     * @param post post
     * @param isFavour favour
     * @param type type
     */
    void showPost(StudyRoomPost post, @Deprecated boolean isFavour, int type);

    /**
     * 根据 ID 加载帖子
     * @param id id
     * @param sourceType sourceType
     */
    void loadPost(String id, int sourceType);

    /**
     * 处理回退事件
     * @return boolean
     */
    boolean handleBackPress();
}
