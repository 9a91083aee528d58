package com.solvilix.biz.studyroom.discovery.view;

import com.solvilix.biz.common.cview.loading.LoadingListener;
import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.discovery.presenter.view.TagTopicListPageView;

import java.util.List;

/**
 * The paged list of all tags.
 */
public interface TagListView extends SBMvpViewContract<TagTopicListPageView> {

    /**
     * The pager that loads the first and later pages of tags.
     */
    void setLoadingListener(LoadingListener listener);

    /**
     * Starts the first load.
     */
    void startLoading();

    void setTags(List<StudyRoomTag> tags);

    void appendTags(List<StudyRoomTag> tags);

    /**
     * Opens the posts of a tag.
     */
    void showTag(StudyRoomTag tag);
}
