/*
 * Shows a paged list of recommended tags, where the tag list view is itself the paged list and
 * tagPageLoader feeds it. onStart hands the loader to the view, so loadTopics, which asks the view
 * to start loading, works only after onStart. showPage replaces the tags shown and appendPage adds
 * further pages.
 */
package com.solvilix.biz.studyroom.discovery.presenter2;

import com.solvilix.biz.common.mvp3.SBMvpGenericPresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.model.StudyRoomTagList;
import com.solvilix.biz.studyroom.common.tag.PagedListPresenter;
import com.solvilix.biz.studyroom.discovery.api.StudyRoomDiscoveryApi;
import com.solvilix.biz.studyroom.discovery.presenter.view.TagTopicListPageView;
import com.solvilix.biz.studyroom.discovery.view.TagListView;

import rx.Observable;
import rx.Subscription;

public class TagListPresenter extends SBMvpGenericPresenter<StudyRoomDiscoveryApi, TagListView> implements
        TagTopicListPageView, com.solvilix.biz.studyroom.discovery.presenter.TagTopicListPresenter {

    private TagListView view;

    @Override
    protected void onStart() {
        view = getView(TagListView.class);
        view.setModel(this);

        // The loader is a field initializer, but it reads view only when a page arrives, after the
        // assignment above.
        view.setLoadingListener(tagPageLoader);
    }

    @Override
    protected void onDestroy() {
        view = null;
    }

    @Override
    public void loadTopics() {
        view.startLoading();
    }

    @Override
    public void showTag(StudyRoomTag tag) {
        view.showTag(tag);
    }

    /**
     * requestPage asks the discovery API for recommended tags; the extractors report each page's
     * item count and the server total.
     */
    private PagedListPresenter<StudyRoomTagList> tagPageLoader = new PagedListPresenter<StudyRoomTagList>() {
        @Override
        public void showPage(StudyRoomTagList model) {
            view.setTags(model.objects);
        }

        @Override
        public void appendPage(StudyRoomTagList model) {
            view.appendTags(model.objects);
        }

        @Override
        public int extractPageSize(StudyRoomTagList model) {
            return model.objects.size();
        }

        @Override
        public int extractTotal(StudyRoomTagList model) {
            return model.total;
        }

        @Override
        public Observable<StudyRoomTagList> requestPage(int page) {
            return getModel().getRecommendedTagList(page);
        }

        @Override
        public void bindSubscription(Subscription subs) {
            addSubscription(subs);
        }
    };
}
