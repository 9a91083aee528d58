package com.solvilix.biz.studyroom.discovery.view;

import android.view.View;

import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.discovery.presenter.view.DiscoveryPageView;

import java.util.List;

/**
 * The discovery page: a header with the tag list above the recent posts, and an empty view.
 */
public interface DiscoveryView extends SBMvpViewContract<DiscoveryPageView> {

    /**
     * The header (tag list) that goes above the posts.
     */
    View getHeaderView();

    /**
     * Puts the post list's root view into the page.
     */
    void setContentView(View contentView);

    void setTags(List<StudyRoomTag> tags);

    void showEmptyView();

    /**
     * Opens the posts of a tag.
     */
    void showTag(StudyRoomTag tag);
}
