package com.solvilix.biz.studyroom.discovery.view;

import android.view.View;

import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.discovery.presenter.view.TagDetailPageView;

/**
 * The posts of one tag: the tag's header, the post list placed into the page, and the empty view.
 */
public interface TagDetailView extends SBMvpViewContract<TagDetailPageView> {

    /**
     * Puts the post list's root view into the page.
     */
    void setPostListView(View postListView);

    void showTag(StudyRoomTag tag);

    /**
     * The header (description and picture) a featured tag shows above its posts.
     */
    View getHeaderView();

    void showPostTab();

    void showUserTab();

    void showEmptyView(StudyRoomTag tag);
}
