/*
 * Runs the search screen with two result lists, posts and users, each created as its own view with
 * its own sub-presenter and pager. setMode picks which list the next search targets. search stores
 * the keyword that both pagers pass to the discovery API, then reloads only the list for the
 * current mode. The keyword is read when a pager requests a page, so a search must set it before
 * any reload. onStart must run first, because every other method uses the views it creates.
 */
package com.solvilix.biz.studyroom.discovery.presenter2;

import com.solvilix.biz.common.mvp3.SBMvpGenericPresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostPage;
import com.solvilix.biz.studyroom.common.model.StudyRoomUserList;
import com.solvilix.biz.studyroom.common.mvp.post.api.StudyRoomPostApiImpl;
import com.solvilix.biz.studyroom.common.mvp.post.presenter.PostPresenter;
import com.solvilix.biz.studyroom.common.mvp.post.presenter.PostPresenterImpl;
import com.solvilix.biz.studyroom.common.mvp.post.view.StudyRoomPostListViewImpl;
import com.solvilix.biz.studyroom.common.mvp.user.api.impl.StudyRoomUserApiImpl;
import com.solvilix.biz.studyroom.common.mvp.user.presenter.StudyRoomUserPresenter;
import com.solvilix.biz.studyroom.common.mvp.user.presenter.impl.StudyRoomUserPresenterImpl;
import com.solvilix.biz.studyroom.common.mvp.user.view.impl.StudyRoomUserListViewImpl;
import com.solvilix.biz.studyroom.common.tag.PagedListPresenter;
import com.solvilix.biz.studyroom.discovery.api.StudyRoomDiscoveryApi;
import com.solvilix.biz.studyroom.discovery.presenter.view.SearchPageView;
import com.solvilix.biz.studyroom.discovery.view.SearchView;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.Subscription;

public class SearchPresenter extends SBMvpGenericPresenter<StudyRoomDiscoveryApi, SearchView> implements
        SearchPageView,com.solvilix.biz.studyroom.discovery.presenter.SearchPresenter {

    private SearchView view;
    private StudyRoomPostListViewImpl postList;
    private PostPresenter postPresenter;
    private StudyRoomUserListViewImpl userList;
    private StudyRoomUserPresenter userPresenter;

    /**
     * Null until the first non-blank search, and a blank key never overwrites it; mode below
     * starts at 0, posts, as an int default.
     */
    private String keyword;
    // 0：帖子，1：用户
    private int mode;

    @Override
    protected void onStart() {

        view = getView(SearchView.class);
        view.setModel(this);

        // 帖子列表
        postList = createView(StudyRoomPostListViewImpl.class);
        postList.setLoadingListener(postPageLoader);

        postPresenter = new PostPresenterImpl();
        postPresenter.setModel(new StudyRoomPostApiImpl());

        postPresenter.attachView(postList);
        postPresenter.attachScope(getScope());
        postPresenter.start();

        //用户列表
        userList = createView(StudyRoomUserListViewImpl.class);
        userList.setLoadingListener(userPageLoader);

        userPresenter = new StudyRoomUserPresenterImpl();
        userPresenter.setModel(new StudyRoomUserApiImpl());

        userPresenter.attachView(userList);
        userPresenter.attachScope(getScope());
        userPresenter.start();

        // Both lists go to the search view once, here; later calls only reload, clear or refresh
        // them.
        view.setPostListView(postList.getRootView());
        view.setUserListView(userList.getRootView());
    }

    @Override
    protected void onDestroy() {
        view = null;

        postPresenter.destroy();
        userPresenter.destroy();
    }

    @Override
    public void setMode(int tab) {

        // Only 0 and 1 change the mode; any other tab keeps the previous mode, yet the post list
        // is still cleared and the user list background hidden below.
        switch (tab){

            case 0:
                mode = 0;
                break;
            case 1:
                mode = 1;
                break;
            default:
                break;
        }

        postList.clear();
        userList.hideBackground();
    }

    @Override
    public void search(String key) {

        // commons-lang isBlank is true for null, empty and whitespace-only input, so a key like "
        // " only shows a toast and leaves keyword and both lists untouched.
        if (StringUtils.isBlank(key)){
            view.showToast("数据不能为空");
        }else {

            this.keyword = key;

            // Example: after setMode(1), search("math") switches to the user tab and reloads users
            // with keyword "math"; the post list is not reloaded.
            switch (mode){

                case 0:
                    view.showPostTab();
                    postList.reloadUnlessDestroyed();
                    break;
                case 1:
                    view.showUserTab();
                    userList.reload();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initSearch() {
        // Resets to the post tab and refreshes the user presenter but leaves mode unchanged, so a
        // search right after still targets whichever mode was last set.
        view.showPostTab();
        postPresenter.resetReviewMode();

        userPresenter.refresh();
    }

    private PagedListPresenter<StudyRoomPostPage> postPageLoader = new PagedListPresenter<StudyRoomPostPage>() {

        @Override
        public void showPage(StudyRoomPostPage model) {
            // Clearing first keeps a new first page from stacking on an earlier search's results;
            // a total of 0 adds the empty-results view as a list header.
            postList.clear();

            postList.setPosts(model.objects);

            if (model.total == 0){
                postList.addHeaderView(view.getPostEmptyView());
            }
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
            return getModel().searchPosts(keyword,page);
        }

        @Override
        public void bindSubscription(Subscription subs) {
            addSubscription(subs);
        }
    };

    /**
     * Mirrors the post pager: a total of 0 adds the user empty view as a header, and requestPage
     * searches users with the same keyword the posts use.
     */
    private PagedListPresenter<StudyRoomUserList> userPageLoader = new PagedListPresenter<StudyRoomUserList>() {
        @Override
        public void showPage(StudyRoomUserList model) {
            userList.hideBackground();
            userList.setUsers(model.objects);

            if (model.total == 0){
                userList.addHeaderView(view.getUserEmptyView());
            }
        }

        @Override
        public void appendPage(StudyRoomUserList model) {
            userList.appendUsers(model.objects);
        }

        @Override
        public int extractPageSize(StudyRoomUserList model) {
            return model.objects.size();
        }

        @Override
        public int extractTotal(StudyRoomUserList model) {
            return model.total;
        }

        @Override
        public Observable<StudyRoomUserList> requestPage(int page) {
            return getModel().searchUsers(keyword,page);
        }

        @Override
        public void bindSubscription(Subscription subs) {
            addSubscription(subs);
        }
    };
}
