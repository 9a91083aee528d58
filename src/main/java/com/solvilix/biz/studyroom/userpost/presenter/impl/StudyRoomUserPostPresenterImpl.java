/*
 * Drives the user-post screen by nesting a generic post-list presenter and its list view inside
 * the screen's own view. onStart builds the list pair, shares this presenter's scope with it,
 * installs the paging callback and mounts the list's root view in the host view. loadForUser
 * records the user id and refreshes the list. The callback then fetches each page from this
 * presenter's model using that id and fills or appends the list items.
 */
package com.solvilix.biz.studyroom.userpost.presenter.impl;

import com.solvilix.biz.common.mvp3.SBMvpGenericPresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostPage;
import com.solvilix.biz.studyroom.common.mvp.post.api.StudyRoomPostApiImpl;
import com.solvilix.biz.studyroom.common.mvp.post.presenter.PostPresenter;
import com.solvilix.biz.studyroom.common.mvp.post.presenter.PostPresenterImpl;
import com.solvilix.biz.studyroom.common.mvp.post.view.StudyRoomPostListViewImpl;
import com.solvilix.biz.studyroom.common.tag.PagedListPresenter;
import com.solvilix.biz.studyroom.userpost.api.StudyRoomUserPostApi;
import com.solvilix.biz.studyroom.userpost.presenter.StudyRoomUserPostPresenter;
import com.solvilix.biz.studyroom.userpost.view.StudyRoomUserPostView;

import rx.Observable;
import rx.Subscription;

public class StudyRoomUserPostPresenterImpl extends SBMvpGenericPresenter<StudyRoomUserPostApi, StudyRoomUserPostView>
  implements StudyRoomUserPostPresenter{
  private StudyRoomUserPostView view;

  private PostPresenter listPresenter;
  private StudyRoomPostListViewImpl listView;

  /**
   * Read by requestPage on every page fetch, so it must be set before the list refreshes.
   */
  private String userId;

  @Override
  protected void onStart() {
    view = getView(StudyRoomUserPostView.class);

    listPresenter = new PostPresenterImpl();
    listPresenter.setModel(new StudyRoomPostApiImpl());

    listView = createView(StudyRoomPostListViewImpl.class);
    listPresenter.attachView(listView);
    listPresenter.attachScope(getScope());
    listView.setLoadingListener(pageCallback);
    listPresenter.start();

    view.addContentView(listView.getRootView());
  }

  @Override
  protected void onDestroy() {
    // The nested list presenter is created here rather than by the base class, so it is destroyed
    // here explicitly.
    listPresenter.destroy();
  }

  @Override
  public void loadForUser(String uid) {
    userId = uid;
    // The id is stored first so that the refresh's first requestPage call already uses the new
    // user.
    listPresenter.resetReviewMode();
    listView.refresh();
  }

  private PagedListPresenter<StudyRoomPostPage> pageCallback =
    new PagedListPresenter<StudyRoomPostPage>() {
      @Override
      public void showPage(StudyRoomPostPage page) {
        listView.setItems(page.objects);
        // A total of zero means the user has no posts, so the empty-state background from the host
        // view replaces the list content.
        if (page.total == 0) {
          listView.showBackground(view.getEmptyState());
        } else {
          listView.showContent();
        }
      }

      @Override
      public void appendPage(StudyRoomPostPage page) {
        listView.appendItems(page.objects);
      }

      @Override
      public int extractPageSize(StudyRoomPostPage page) {
        // Counts the items actually returned; for example, a final page holding 4 posts reports 4,
        // not the requested 10.
        return page.objects.size();
      }

      @Override
      public int extractTotal(StudyRoomPostPage page) {
        return page.total;
      }

      @Override
      public void bindSubscription(Subscription subscription) {
        // Ties each page request's subscription to this presenter's own subscription list.
        addSubscription(subscription);
      }

      @Override
      public Observable<StudyRoomPostPage> requestPage(int pageIndex) {
        return getModel().loadPosts(userId, pageIndex);
      }
    };
}
