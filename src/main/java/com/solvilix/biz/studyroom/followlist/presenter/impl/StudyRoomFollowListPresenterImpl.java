/*
 * Presenter for the follow list. On start it builds a nested user-list view and presenter, hands
 * that view's root to the screen as its header, and registers pageLoader as the view's loading
 * listener. loadList stores the user id and list type in fields and reloads the list. pageLoader
 * then reads those fields for each page request and pushes the results into the nested view.
 */
package com.solvilix.biz.studyroom.followlist.presenter.impl;

import com.solvilix.biz.common.mvp3.SBMvpGenericPresenter;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.profile.event.ProfileRefreshEvent2;
import com.solvilix.biz.studyroom.common.model.StudyRoomUserList;
import com.solvilix.biz.studyroom.common.mvp.user.api.impl.StudyRoomUserApiImpl;
import com.solvilix.biz.studyroom.common.mvp.user.presenter.StudyRoomUserPresenter;
import com.solvilix.biz.studyroom.common.mvp.user.presenter.impl.StudyRoomUserPresenterImpl;
import com.solvilix.biz.studyroom.common.mvp.user.view.impl.StudyRoomUserListViewImpl;
import com.solvilix.biz.studyroom.common.tag.PagedListPresenter;
import com.solvilix.biz.studyroom.followlist.api.StudyRoomFollowListApi;
import com.solvilix.biz.studyroom.followlist.presenter.StudyRoomFollowListPresenter;
import com.solvilix.biz.studyroom.followlist.view.StudyRoomFollowListView;

import rx.Observable;
import rx.Subscription;

public class StudyRoomFollowListPresenterImpl
        extends SBMvpGenericPresenter<StudyRoomFollowListApi, StudyRoomFollowListView>
        implements StudyRoomFollowListPresenter {

    private StudyRoomFollowListView view;
    private StudyRoomUserListViewImpl userListView;
    private StudyRoomUserPresenter userListPresenter;

    private String userId;
    private int listType;

    @Override
    protected void onStart() {
        view = getView(StudyRoomFollowListView.class);

        userListView = createView(StudyRoomUserListViewImpl.class);
        // pageLoader is a field initializer, so it already exists when onStart runs and the
        // listener is not null here.
        userListView.setLoadingListener(pageLoader);
        userListPresenter = new StudyRoomUserPresenterImpl();
        userListPresenter.attachView(userListView);
        userListPresenter.setModel(new StudyRoomUserApiImpl());
        userListPresenter.attachScope(getScope());
        userListPresenter.start();

        view.setHeaderView(userListView.getRootView());
    }

    @Override
    protected void onDestroy() {
        userListPresenter.destroy();
        this.view = null;

        // Every teardown posts a ProfileRefreshEvent2 through EventBusHelper, after the nested
        // presenter is destroyed.
        EventBusHelper.post(new ProfileRefreshEvent2());
    }

    @Override
    public void loadList(String userId, int listType) {

        this.userId = userId;
        this.listType = listType;

        // The fields are set before reload so that page requests it triggers use the new user and
        // type; calling loadList before start would fail because userListView is still null.
        userListView.reload();
    }


    private PagedListPresenter<StudyRoomUserList> pageLoader = new PagedListPresenter<StudyRoomUserList>() {

        @Override
        public void bindSubscription(Subscription subscription) {
            // Page subscriptions are registered with this presenter alongside its other
            // subscriptions.
            addSubscription(subscription);
        }

        @Override
        public Observable<StudyRoomUserList> requestPage(int page) {

            // Type 1 fetches followers; every other value, such as 2, fetches followings.
            if (listType == 1) {
                return getModel().getFollowers(userId, page);
            } else {
                return getModel().getFollowings(userId, page);
            }

        }

        @Override
        public void showPage(StudyRoomUserList pagedList) {
            // showPage replaces the visible users with the page's objects, while appendPage adds
            // them after the existing ones.
            showUsers(pagedList);
        }

        public void showUsers(StudyRoomUserList pagedList) {
            userListView.setUsers(pagedList.objects);
        }

        @Override
        public void appendPage(StudyRoomUserList pagedList) {
            appendUsers(pagedList);
        }

        public void appendUsers(StudyRoomUserList pagedList) {
            userListView.appendUsers(pagedList.objects);
        }

        @Override
        public int extractPageSize(StudyRoomUserList pagedList) {
            // The page size reported is the number of users actually returned, not the requested
            // 10, so a short last page reports fewer; the total comes from the response's total
            // field.
            return getItemCount(pagedList);
        }

        public int getItemCount(StudyRoomUserList pagedList) {
            return pagedList.objects.size();
        }

        @Override
        public int extractTotal(StudyRoomUserList pagedList) {
            return getTotalCount(pagedList);
        }

        public int getTotalCount(StudyRoomUserList pagedList) {
            return pagedList.total;
        }
    };


}
