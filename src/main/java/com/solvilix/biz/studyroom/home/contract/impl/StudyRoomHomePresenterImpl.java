package com.solvilix.biz.studyroom.home.contract.impl;

import com.google.gson.JsonElement;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.helper.ToastUtils;
import com.solvilix.biz.common.mvp3.SBMvpGenericPresenter;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.studyroom.common.model.StudyRoomMessageCount;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostPage;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.mvp.post.api.StudyRoomPostApiImpl;
import com.solvilix.biz.studyroom.common.mvp.post.presenter.PostPresenter;
import com.solvilix.biz.studyroom.common.mvp.post.presenter.PostPresenterImpl;
import com.solvilix.biz.studyroom.common.mvp.post.view.StudyRoomPostListViewImpl;
import com.solvilix.biz.studyroom.common.tag.PagedListPresenter;
import com.solvilix.biz.studyroom.home.api.StudyRoomHomeApi;
import com.solvilix.biz.studyroom.home.contract.StudyRoomHomePresenter;
import com.solvilix.biz.studyroom.home.contract.StudyRoomHomeView;
import com.solvilix.biz.studyroom.home.event.HomeVisibilityEvent;
import com.solvilix.biz.studyroom.home.view.StudyRoomHomeContentView;
import com.solvilix.biz.studyroom.message.model.impl.StudyRoomMessageApiImpl;
import com.solvilix.biz.studyroom.message.presenter.StudyRoomMessagePresenter;
import com.solvilix.biz.studyroom.message.presenter.impl.StudyRoomMessagePresenterImpl;
import com.solvilix.biz.studyroom.message.event.SentCommentsEvent;
import com.solvilix.biz.studyroom.message.view.impl.StudyRoomMessageViewImpl;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Drives the post list and message views that it creates in onStart. It is also the
 * StudyRoomHomeView that its content view calls back through.
 */
public class StudyRoomHomePresenterImpl
    extends SBMvpGenericPresenter<StudyRoomHomeApi, StudyRoomHomeContentView>
    implements StudyRoomHomePresenter, StudyRoomHomeView {
  private StudyRoomHomeContentView view;
  private PostPresenter postListPresenter;
  private StudyRoomPostListViewImpl postListView;
  private StudyRoomMessagePresenter messagePresenter;
  private StudyRoomMessageViewImpl messageView;
  private StudyRoomTag tag;

  // 0: all posts, 1: the user's own posts, 2: hot posts
  private int currentTab;

  /**
   * Paging callbacks for the post list. Which endpoint a page comes from depends on currentTab at
   * the moment the page is requested.
   */
  private PagedListPresenter<StudyRoomPostPage> postListPager = new PagedListPresenter<StudyRoomPostPage>() {
    @Override
    public int extractTotal(StudyRoomPostPage model) {
      return totalCount(model);
    }

    @Override
    public int extractPageSize(StudyRoomPostPage model) {
      return pageSize(model);
    }

    @Override
    public void appendPage(StudyRoomPostPage model) {
      appendPageItems(model);
    }

    @Override
    public void showPage(StudyRoomPostPage model) {
      showPageItems(model);
    }

    @Override
    public void bindSubscription(Subscription subscription) {
      addSubscription(subscription);
    }

    @Override
    public Observable<StudyRoomPostPage> requestPage(int pageIndex) {
      // Any currentTab other than 0, 1 or 2 leaves result null.
      Observable<StudyRoomPostPage> result = null;
      switch (currentTab) {
        case 0:
          // The all-posts tab also refreshes the tag on every page request.
          view.showContent();
          loadTag();
          result = getModel().fetchPosts(pageIndex);
          break;
        case 1:
          view.showError();
          result = getModel().fetchUserPosts(UserPreferences.getUserIdString(AppContextHolder.getContext()), pageIndex);
          break;
        case 2:
          view.showError();
          result = getModel().fetchHotPosts(pageIndex);
          break;
      }
      return result;
    }

    public void showPageItems(StudyRoomPostPage page) {
      // A first page clears the list and refreshes the unread badge. On tabs 1 and 2 a total of
      // zero adds an empty-state header; tab 0 gets none.
      loadMessageCount();
      postListView.clearItems();
      postListView.setItems(page.objects);
      if (page.total == 0) {
        if (currentTab == 1) {
          postListView.addHeaderView(view.getFollowingEmptyView());
        }
        else if (currentTab == 2) {
          postListView.addHeaderView(view.getHotEmptyView());
        }
      }
    }

    public void appendPageItems(StudyRoomPostPage page) {
      postListView.appendItems(page.objects);
    }

    public int pageSize(StudyRoomPostPage page) {
      // This is the size of the page actually received, which can be below the requested 20 on the
      // last page.
      return page.objects.size();
    }

    public int totalCount(StudyRoomPostPage page) {
      return page.total;
    }
  };

  @Override
  protected void onStart() {
    // Must be set before any tab selection or load, since the callbacks below use view.
    view = getView(StudyRoomHomeContentView.class);
    view.setModel(this);

    postListPresenter = new PostPresenterImpl();
    postListView = createView(StudyRoomPostListViewImpl.class);
    postListPresenter.setModel(new StudyRoomPostApiImpl());
    postListPresenter.attachView(postListView);
    postListPresenter.attachScope(getScope());
    postListPresenter.start();

    postListView.setPagingListener(postListPager);
    postListView.addHeaderView(view.getHeaderView());
    view.attachListView(postListView.getRootView());

    messagePresenter = new StudyRoomMessagePresenterImpl();
    messageView = createView(StudyRoomMessageViewImpl.class);
    messagePresenter.setModel(new StudyRoomMessageApiImpl());
    messagePresenter.attachView(messageView);
    messagePresenter.attachScope(getScope());
    messagePresenter.start();

    // Both child views start hidden; selecting a tab makes one of them visible.
    postListView.setVisible(false);
    messageView.setVisible(false);

    // Registers for the onEventMainThread handlers below.
    EventBusHelper.register(this);
  }

  @Override
  protected void onDestroy() {
    view = null;
    EventBusHelper.unregister(this);
    postListPresenter.destroy();
  }

  /**
   * Resets review mode and refreshes messages and the tag. It does not request a post page itself.
   */
  public void loadData() {
    postListPresenter.resetReviewMode();
    messagePresenter.refreshList();
    loadTag();
  }

  private void loadTag() {
    addSubscription(getModel().fetchTag()
                              .subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(new SBRespHandler() {
                                @Override
                                public void onSuccess(Object result) {
                                  handleTag((StudyRoomTag) result);
                                }


                                public void handleTag(StudyRoomTag tag) {
                                  StudyRoomHomePresenterImpl.this.tag = tag;
                                  // Expects the reply to carry a tag with imgUrls.
                                  view.setImageUrls(StudyRoomHomePresenterImpl.this.tag.imgUrls);
                                  view.showContent();
                                }

                                @Override
                                public void onFailure(RespException error) {
                                  ToastUtils.showError(error);
                                  view.showError();
                                }
                              }));
  }

  public void loadMessageCount() {
    addSubscription(getModel().fetchMessageCount()
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribeOn(Schedulers.io())
                              .subscribe(new SBRespHandler() {
                                @Override
                                public void onSuccess(Object result) {
                                  handleCount((StudyRoomMessageCount) result);
                                }

                                public void handleCount(StudyRoomMessageCount result) {
                                  // A count of zero or less hides the badge rather than showing 0.
                                  if (result.count > 0) {
                                    view.setUnreadCount(result.count);
                                  }
                                  else {
                                    view.hideMessageBadge();
                                  }
                                }

                                @Override
                                public void onFailure(RespException error) {
                                  ToastUtils.showError(error);
                                  // A failed count request also hides the badge.
                                  view.hideMessageBadge();
                                }
                              }));
  }

  @Override
  public void selectAllTab() {
    postListView.setVisible(true);
    messageView.setVisible(false);
    postListView.clearItems();
    postListView.resetPagination();
    currentTab = 0;
    postListView.setShowUserInfo(true);
    postListView.reload();
    postListPresenter.setReviewMode(false);
    view.setListVisible(true);
  }

  @Override
  public void selectFollowingTab() {
    postListView.setVisible(true);
    messageView.setVisible(false);
    postListView.clearItems();
    postListView.resetPagination();
    currentTab = 1;
    postListView.setShowUserInfo(false);
    postListView.reload();
    postListPresenter.setReviewMode(false);
    view.setListVisible(true);
  }

  @Override
  public void selectHotTab() {
    postListView.setVisible(true);
    messageView.setVisible(false);
    postListView.clearItems();
    postListView.resetPagination();
    currentTab = 2;
    postListView.setShowUserInfo(false);
    postListView.reload();
    // Only the hot tab turns review mode on.
    postListPresenter.setReviewMode(true);
    view.setListVisible(true);
  }

  @Override
  public void showMessageTab() {
    postListView.setVisible(false);
    messageView.setVisible(true);
    // Messages are loaded again on every switch; the post list keeps its items while hidden.
    messagePresenter.loadNewMessages();
    view.setListVisible(false);
  }

  @Override
  public void showTag() {
    // Until the first tag reply arrives, this does nothing.
    if (tag != null) {
      view.setTag(tag);
    }
  }

  @Override
  public void showLoading() {
    view.showLoadingIndicator();
  }

  @Override
  public void hideLoading() {
    view.hideLoadingIndicator();
  }

  @Override
  public void showEmptyState() {
    view.showEmptyView();
  }

  public void onEventMainThread(SentCommentsEvent event) {
    // The event's contents are treated as message ids to mark read.
    markMessagesAsRead(event.contents);
  }

  public void onEventMainThread(HomeVisibilityEvent event) {
    if (event.getVisible()) {
      view.showFab();
    } else {
      view.hideFab();
    }
  }

  private void markMessagesAsRead(List<String> messageIds) {
    addSubscription(getModel().markMessagesRead(messageIds)
                              .subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(new SBRespHandler() {
                                @Override
                                public void onSuccess(Object result) {
                                  handleMarked((JsonElement) result);
                                }

                                public void handleMarked(JsonElement result) {
                                  // After a successful mark, the unread count is fetched again
                                  // from the server.
                                  loadMessageCount();
                                }

                                @Override
                                public void onFailure(RespException error) {
                                  ToastUtils.showError(error);
                                }
                              }));
  }
}
