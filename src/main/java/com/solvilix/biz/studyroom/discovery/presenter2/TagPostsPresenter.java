/*
 * Shows one tag's detail page with a list of that tag's posts, run by its own post presenter and
 * pager. A tag arrives either directly through loadTag or by id through loadTagById, which fetches
 * it and then calls loadTag. The tag field is shared: loadTag sets it before reloading, and both
 * postPageLoader and showEmptyView read it. onStart must run first, because it creates the view,
 * the list and the post presenter.
 */
package com.solvilix.biz.studyroom.discovery.presenter2;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.mvp.ToastUtils;
import com.solvilix.biz.common.mvp3.SBMvpGenericPresenter;
import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostPage;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.mvp.post.api.StudyRoomPostApiImpl;
import com.solvilix.biz.studyroom.common.mvp.post.presenter.PostPresenter;
import com.solvilix.biz.studyroom.common.mvp.post.presenter.PostPresenterImpl;
import com.solvilix.biz.studyroom.common.mvp.post.view.StudyRoomPostListViewImpl;
import com.solvilix.biz.studyroom.common.tag.PagedListPresenter;
import com.solvilix.biz.studyroom.discovery.api.StudyRoomDiscoveryApi;
import com.solvilix.biz.studyroom.discovery.presenter.TagDetailPresenter;
import com.solvilix.biz.studyroom.discovery.presenter.view.TagDetailPageView;
import com.solvilix.biz.studyroom.discovery.view.TagDetailView;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TagPostsPresenter extends SBMvpGenericPresenter<StudyRoomDiscoveryApi, TagDetailView> implements
        TagDetailPageView, TagDetailPresenter {

    private TagDetailView view;
    /**
     * Null until loadTag runs; showEmptyView passes it as is, so before that it passes null.
     */
    private StudyRoomTag tag = null;
    private StudyRoomPostListViewImpl postList;
    private PostPresenter postPresenter;

    @Override
    protected void onStart() {
        view = getView(TagDetailView.class);
        view.setModel(this);

        // 帖子列表
        postList = createView(StudyRoomPostListViewImpl.class);
        postList.setLoadingListener(postPageLoader);

        postPresenter = new PostPresenterImpl();
        postPresenter.setModel(new StudyRoomPostApiImpl());

        postPresenter.attachView(postList);
        postPresenter.attachScope(getScope());
        postPresenter.start();

        view.setPostListView(postList.getRootView());
    }

    @Override
    protected void onDestroy() {
        view = null;
        postList = null;
        postPresenter.destroy();
    }

    @Override
    public void loadTag(StudyRoomTag tag) {
        // Stored before the reload at the end, because requestPage reads this field for every
        // page.
        this.tag = tag;
        view.showTag(tag);
        postPresenter.resetReviewMode();
        postPresenter.setCurrentTag(tag);

        // Only category 1 tags get the detail view's header above their posts and a visible list;
        // for any other category this method adds no header and does not call setVisible.
        if (tag.category == 1) {
            postList.addHeaderView(view.getHeaderView());
            postList.setVisible(true);
        }

        postList.reloadUnlessDestroyed();
    }

    @Override
    public void loadTagById(String tagId, final Action1<String> callback) {
        view.showLoading();
        // Replaces the view's failure handler with one that does nothing.
        view.setOnHandleFailureListener(new SBMvpViewContract.FailureHandler() {
            @Override
            public void onHandleFailure() {
                // Nothing to do.
            }
        });

        // RxJava's subscribeOn applies to the source wherever it sits in the chain, so the request
        // runs on the io scheduler, and after observeOn the handler runs on the main thread.
        addSubscription(getModel().getTag(tagId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SBRespHandler<StudyRoomTag>() {
                    @Override
                    public void onSuccess(StudyRoomTag data) {
                        handleTag(data);
                    }

                    // Order matters: the view leaves the loading state, the caller gets the tag
                    // name, and only then does loadTag store the tag and reload its posts.
                    private void handleTag(StudyRoomTag tag) {
                        view.showContent();
                        callback.call(tag.name);
                        loadTag(tag);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // On failure the tag field and post list stay as they were, and the view
                        // shows its error state.
                        ToastUtils.showError(error);
                        view.showError();
                    }
                }));
    }

    @Override
    public void showPostList() {
        view.showPostTab();
    }

    @Override
    public void showUserList() {
        view.showUserTab();
    }

    @Override
    public void showEmptyView() {
        view.showEmptyView(tag);
    }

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

        // Fetches posts for the current tag; the page number comes from the pager.
        @Override
        public Observable<StudyRoomPostPage> requestPage(int page) {
            return getModel().getTagPosts(tag, page);
        }

        @Override
        public void bindSubscription(Subscription subs) {
            addSubscription(subs);
        }
    };
}
