/*
 * Drives the message list with two pagers: one requests status 1 pages, whose first page replaces
 * the list, and the other requests status 0 pages, which are always appended. Only one pager is
 * attached to the view at a time, and loadMore and loadNewMessages swap it and refresh. When the
 * first pager ends with a total of zero, the second starts on its own; otherwise a footer lets the
 * user request it. Replies are posted through the model behind a progress indicator, and comments
 * queued by the adapter are broadcast in one event by submitPendingComments.
 */
package com.solvilix.biz.studyroom.message.presenter.impl;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.helper.ToastUtils;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.mvp3.SBMvpGenericPresenter;
import com.solvilix.biz.studyroom.common.model.StudyRoomComment;
import com.solvilix.biz.studyroom.common.model.StudyRoomMessage;
import com.solvilix.biz.studyroom.common.model.StudyRoomMessageList;
import com.solvilix.biz.studyroom.common.mvp.post.presenter.PostPermissionQuery;
import com.solvilix.biz.studyroom.common.tag.PagedListPresenter;
import com.solvilix.biz.studyroom.message.event.SentCommentsEvent;
import com.solvilix.biz.studyroom.message.model.StudyRoomMessageApi;
import com.solvilix.biz.studyroom.message.presenter.StudyRoomMessageActions;
import com.solvilix.biz.studyroom.message.presenter.StudyRoomMessagePresenter;
import com.solvilix.biz.studyroom.message.view.StudyRoomMessageView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StudyRoomMessagePresenterImpl
        extends SBMvpGenericPresenter<StudyRoomMessageApi, StudyRoomMessageView>
        implements StudyRoomMessagePresenter, StudyRoomMessageActions {

    /**
     * Cached in onStart and cleared in onDestroy; every view call below assumes it is set, so
     * those calls must run between the two.
     */
    private StudyRoomMessageView view;

    /**
     * Collects comments from the adapter until the next submitPendingComments; the list is handed
     * to the event and then replaced, not cleared.
     */
    private List<String> pendingComments = new ArrayList<>();

    @Override
    protected void onStart() {
        // The status 1 pager is attached first, so the activity's initial refreshList loads that
        // list.
        view = getView(StudyRoomMessageView.class);
        view.setModel(this);
        view.setLoadListener(newListener);

        // The component's create answers by closing the reply editor: true if an editor was open
        // and is now hidden, false otherwise.
        addComponent(new PostPermissionQuery() {
            @Override
            public Boolean create(Void aVoid) {
                return view.closeEditor();
            }
        });
    }

    @Override
    protected void onDestroy() {
        view = null;
    }

    /**
     * Pager for the status 1 list: its first page replaces the adapter contents, and later pages
     * are appended.
     */
    private PagedListPresenter<StudyRoomMessageList> newListener = new PagedListPresenter<StudyRoomMessageList>() {
        @Override
        public Observable<StudyRoomMessageList> requestPage(int page) {
            return getModel().fetchMessages(1, page);
        }

        @Override
        public void bindSubscription(Subscription s) {
            addSubscription(s);
        }

        @Override
        public void showPage(StudyRoomMessageList page) {
            view.setMessages(page);
        }

        @Override
        public void appendPage(StudyRoomMessageList page) {
            view.appendMessages(page);
        }

        @Override
        public void onEnd() {
            // Example: a response with total 0 calls triggerLoadMore, which clicks the footer,
            // removing it and calling loadMore to switch to the status 0 pager; any other total
            // shows the footer for a manual tap.
            if (getTotal() == 0) {
                // 总数为 0 时直接加载更早的消息
                view.triggerLoadMore();
            } else {
                view.showFootView();
            }

        }

        @Override
        public int extractTotal(StudyRoomMessageList studyRoomMessageList) {
            return studyRoomMessageList.total;
        }

        @Override
        public int extractPageSize(StudyRoomMessageList studyRoomMessageList) {
            // Page size is taken from the objects actually returned, not from the requested count.
            return studyRoomMessageList.objects.size();
        }
    };

    /**
     * Pager for the status 0 list; showPage also appends, so its first page lands below the
     * messages already shown instead of replacing them.
     */
    private PagedListPresenter<StudyRoomMessageList> olderListener = new PagedListPresenter<StudyRoomMessageList>() {
        @Override
        public Observable<StudyRoomMessageList> requestPage(int page) {
            return getModel().fetchMessages(0, page);
        }

        @Override
        public void bindSubscription(Subscription s) {
            addSubscription(s);
        }

        @Override
        public void showPage(StudyRoomMessageList page) {
            view.appendMessages(page);
        }

        @Override
        public void appendPage(StudyRoomMessageList page) {
            view.appendMessages(page);
        }

        @Override
        public int extractPageSize(StudyRoomMessageList studyRoomMessageList) {
            return studyRoomMessageList.objects.size();
        }

        @Override
        public int extractTotal(StudyRoomMessageList studyRoomMessageList) {
            return studyRoomMessageList.total;
        }
    };

    @Override
    public void openProfile(StudyRoomMessage message) {
        view.showProfile(message);
    }

    @Override
    public void openPost(StudyRoomMessage message) {
        view.showPost(message);
    }

    @Override
    public void openReplyBox(StudyRoomMessage message, int position) {
        view.showReplyBox(message, position);
    }

    @Override
    public void submitReply(StudyRoomMessage message, String reply, final SentCallback callback) {
        view.showProgress();

        // Precondition: message, message.post and message.comment are non-null, since their ids
        // are read before any request. Network work runs on the io scheduler, and results come
        // back on the main thread, where the view is touched.
        addSubscription(getModel().postComment(message.post.id, message.comment.id, reply)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<StudyRoomComment>() {

                    @Override
                    public void onSuccess(StudyRoomComment studyRoomComment) {
                        onPosted(studyRoomComment);
                    }

                    public void onPosted(StudyRoomComment studyRoomComment) {
                        view.dismissProgress();
                        // The callback is optional and is skipped when null; on failure it is not
                        // called, so the editor stays open.
                        if (callback != null) {
                            callback.onSent();
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // Progress is dismissed on both outcomes, and the error is shown as a
                        // toast.
                        view.dismissProgress();
                        ToastUtils.showError(error);
                    }
                }));
    }

    @Override
    public void addPendingComment(String comment) {
        pendingComments.add(comment);
    }

    @Override
    public void loadMore() {
        // Swapping the listener before the refresh makes that refresh request pages from the
        // status 0 pager.
        view.setLoadListener(olderListener);
        view.refreshList();
    }

    @Override
    public void loadNewMessages() {
        // Restores the status 1 pager, the inverse of loadMore.
        view.setLoadListener(newListener);
        view.refreshList();
    }

    @Override
    public void refreshList() {
        view.refreshList();
    }

    @Override
    public void submitPendingComments() {
        if (!pendingComments.isEmpty()) {
            // The event keeps the old list object, and assigning a new list instead of clearing
            // the old one leaves the posted contents unchanged; an empty queue posts nothing.
            EventBusHelper.post(new SentCommentsEvent(pendingComments));
            pendingComments = new ArrayList<>();
        }
    }
}
