/*
 * Drives the discovery screen: it builds a post list with its own post presenter, puts the
 * discovery view's header above that list, and fills that header with tags fetched one page per
 * call. onStart must run before any other method, because it sets view, postList and
 * postPresenter. loadDiscovery resets the tag paging counters, requests a tag page and reloads the
 * post list. postPageLoader fills the post list with recent posts from the discovery API.
 */
package com.solvilix.biz.studyroom.discovery.presenter2;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.utils.ToastUtils;
import com.solvilix.biz.common.mvp3.SBMvpGenericPresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostPage;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.model.StudyRoomTagList;
import com.solvilix.biz.studyroom.common.mvp.post.api.StudyRoomPostApiImpl;
import com.solvilix.biz.studyroom.common.mvp.post.presenter.PostPresenter;
import com.solvilix.biz.studyroom.common.mvp.post.presenter.PostPresenterImpl;
import com.solvilix.biz.studyroom.common.mvp.post.view.StudyRoomPostListViewImpl;
import com.solvilix.biz.studyroom.common.tag.PagedListPresenter;
import com.solvilix.biz.studyroom.discovery.api.StudyRoomDiscoveryApi;
import com.solvilix.biz.studyroom.discovery.presenter.view.DiscoveryPageView;
import com.solvilix.biz.studyroom.discovery.view.DiscoveryView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DiscoveryPresenter extends SBMvpGenericPresenter<StudyRoomDiscoveryApi, DiscoveryView> implements
        com.solvilix.biz.studyroom.discovery.presenter.DiscoveryPresenter, DiscoveryPageView {

    private DiscoveryView view;
    private StudyRoomPostListViewImpl postList;
    private PostPresenter postPresenter;
    /**
     * Next tag page to request, starting at 1; page, totalCount and loadedCount are shared by
     * loadDiscovery, showTagList and its response handler.
     */
    private int page;
    private int totalCount;
    private int loadedCount;

    @Override
    protected void onStart() {
        view = getView(DiscoveryView.class);
        view.setModel(this);

        //帖子列表
        postList = createView(StudyRoomPostListViewImpl.class);
        // postPageLoader is a field initializer, so it already exists here; it reads postList only
        // when a page arrives, which is after this assignment.
        postList.setLoadingListener(postPageLoader);

        postPresenter = new PostPresenterImpl();
        postPresenter.setModel(new StudyRoomPostApiImpl());

        postPresenter.attachView(postList);
        postPresenter.attachScope(getScope());
        postPresenter.start();

        // The discovery header, which receives the tags, sits as the first row of the post list,
        // and the list's root becomes the page content.
        postList.addHeaderView(view.getHeaderView());
        view.setContentView(postList.getRootView());
    }

    @Override
    protected void onDestroy() {
        view = null;
        postList = null;
        postPresenter.destroy();
    }

    @Override
    public void loadDiscovery() {
        // 初始化状态
        page = 1;
        totalCount = 0;
        loadedCount = 0;

        showTagList();

        postPresenter.resetReviewMode();

        postList.reloadUnlessDestroyed();
    }

    @Override
    public void showTagList() {

        // Wraps around once every tag has been shown, and also on the first call, when both counts
        // are 0. Example with total 25 and 10 per page: three calls load pages 1, 2 and 3 (loaded
        // 10, 20, 25), then 25 >= 25 resets, so the fourth call loads page 1 again.
        if (loadedCount >= totalCount) {
            page = 1;
            loadedCount = 0;
            totalCount = 0;
        }

        addSubscription(getModel().getTagList(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<StudyRoomTagList>() {
                    @Override
                    public void onSuccess(StudyRoomTagList data) {
                        handleTagList(data);
                    }

                    // Advances only on success, so after a failure the next call asks for the same
                    // page; setTags replaces the tags shown rather than adding to them.
                    private void handleTagList(StudyRoomTagList data) {
                        page++;
                        totalCount = data.total;
                        loadedCount += data.objects.size();
                        view.setTags(data.objects);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        ToastUtils.showError(error);
                    }
                }));
    }

    @Override
    public void showEmptyState() {
        view.showEmptyView();
    }

    @Override
    public void showTag(StudyRoomTag tag) {
        view.showTag(tag);
    }

    /**
     * Supplies recent posts page by page: showPage replaces the list contents, appendPage adds to
     * the end, and the two extract methods report each page's item count and the server total.
     */
    private PagedListPresenter<StudyRoomPostPage> postPageLoader = new PagedListPresenter<StudyRoomPostPage>() {
        @Override
        public void showPage(StudyRoomPostPage model) {
            postList.setPosts(model.objects);
        }

        @Override
        public void appendPage(StudyRoomPostPage model) {
            postList.appendPosts(model.objects);
        }

        @Override
        public int extractPageSize(StudyRoomPostPage model) {
            return model.objects.size();
        }

        @Override
        public int extractTotal(StudyRoomPostPage model) {
            return model.total;
        }

        @Override
        public Observable<StudyRoomPostPage> requestPage(int page) {
            return getModel().getRecentPosts(page);
        }

        @Override
        public void bindSubscription(Subscription subs) {
            addSubscription(subs);
        }
    };
}
