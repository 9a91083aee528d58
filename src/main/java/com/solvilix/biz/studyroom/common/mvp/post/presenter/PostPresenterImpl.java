/*
 * Handles user actions on study-room posts and keeps a post list view in step with them. Taps
 * arrive through the PostActionHandler methods; navigation ones go straight to the PostView, while
 * vote, collect, uncollect and delete go to the StudyRoomPostApi model on an IO thread and report
 * back on the main thread. Votes, uncollects and deletes that succeed are broadcast over the event
 * bus, and this presenter, registered in onStart, receives those broadcasts itself to refetch,
 * update or remove posts. Review mode and the current tag, set through PostPresenter, decide how
 * posts are shown and which broadcast posts are added or removed.
 */
package com.solvilix.biz.studyroom.common.mvp.post.presenter;

import com.google.gson.JsonElement;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.mvp.ToastUtils;
import com.solvilix.biz.common.mvp3.SBMvpGenericPresenter;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;
import com.solvilix.biz.studyroom.common.model.StudyRoomStructure;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.mvp.post.api.StudyRoomPostApi;
import com.solvilix.biz.studyroom.common.mvp.post.event.PostActionEvent;
import com.solvilix.biz.studyroom.common.mvp.post.event.RefreshPostEvent;
import com.solvilix.biz.studyroom.common.mvp.post.view.PostView;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves both as the PostPresenter driven by the screen and as the PostActionHandler the view
 * calls back; onStart hands itself to the view for this.
 */
public class PostPresenterImpl extends SBMvpGenericPresenter<StudyRoomPostApi, PostView>
        implements PostPresenter, PostActionHandler {

    /**
     * Set in onStart and cleared in onDestroy; the PostActionEvent handler checks it for null so
     * events arriving after teardown are dropped.
     */
    private PostView view;

    /**
     * False until set; while true, posts broadcast as new are not added, uncollected posts are
     * removed, and the flag is passed to the view for detail, refresh and action menus.
     */
    private boolean reviewMode;

    /**
     * Null means no tag filter, so every post broadcast as new is added; otherwise only posts
     * carrying this tag are.
     */
    private StudyRoomTag currentTag;

    @Override
    protected void onStart() {
        // Registration lets the onEventMainThread methods receive PostActionEvent and
        // RefreshPostEvent, including those this presenter posts itself.
        EventBusHelper.register(this);
        view = getView(PostView.class);
        view.setPresenter(this);

        // The query reads the view field when asked rather than capturing it, and answers with
        // whatever the view's back-press handling returns.
        addComponent(new PostPermissionQuery() {
            @Override
            public Boolean create(Void v) {
                return view.handleBackPress();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops event delivery before the view is released; the view is then asked
        // to reload unless already destroyed, and the reference is dropped.
        EventBusHelper.unregister(this);
        view.reloadUnlessDestroyed();
        view = null;
    }

    @Override
    public void resetReviewMode() {
        reviewMode = false;
    }

    @Override
    public void setReviewMode(boolean state) {
        reviewMode = state;
    }

    @Override
    public void setCurrentTag(StudyRoomTag tag) {
        currentTag = tag;
    }

    /**
     * The authorship flag compares the current user's id string with an author id; for example a
     * post whose postType is 1 is judged by originalPost.user.id, so the current user counts as
     * its author only if they wrote the original.
     */
    @Override
    public void showPostDetail(StudyRoomPost post) {
        boolean isAuthor;
        // post type 0 is checked against the post's own author, any other type against the original post's author
        if (post.postType == 0) {
            isAuthor = StringUtils.equals(UserPreferences.getUserIdString(AppContextHolder
                    .getContext()), post.user.id);
        } else {
            isAuthor = StringUtils.equals(UserPreferences.getUserIdString(AppContextHolder
                    .getContext()), post.originalPost.user.id);
        }
        view.showPostDetail(post, reviewMode, isAuthor);
    }

    @Override
    public void showTag(StudyRoomTag tag) {
        view.showTag(tag);
    }

    @Override
    public void showPostInTag(StudyRoomPost post) {
        view.showPostInTag(post, currentTag);
    }

    @Override
    public void refreshPost(final StudyRoomPost post) {
        view.refreshPost(post, reviewMode);
    }

    /**
     * Picks the call from the post's local isVoted flag: not voted sends vote, voted sends
     * cancelVote. Neither branch changes isVoted itself; on success a RefreshPostEvent for the
     * post's id makes onEventMainThread refetch it from the server and update the view, while a
     * failure only shows an error toast.
     */
    @Override
    public void togglePostVote(final StudyRoomPost post) {
        if (!post.isVoted) {
            addSubscription(getModel()
                    .vote(post.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SBRespHandler<JsonElement>() {
                        @Override
                        public void onSuccess(JsonElement result) {
                            handleResult(result);
                        }

                        public void handleResult(JsonElement result) {
                            EventBusHelper.post(new RefreshPostEvent(post.id));
                        }

                        @Override
                        public void onFailure(RespException error) {
                            ToastUtils.showError(error);
                        }
                    }));
        } else {
            addSubscription(getModel()
                    .cancelVote(post.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SBRespHandler<JsonElement>() {
                        @Override
                        public void onSuccess(JsonElement result) {
                            handleResult(result);
                        }

                        public void handleResult(JsonElement result) {
                            EventBusHelper.post(new RefreshPostEvent(post.id));
                        }

                        @Override
                        public void onFailure(RespException error) {
                            ToastUtils.showError(error);
                        }
                    }));
        }

    }

    @Override
    public void showPostActions(StudyRoomPost post) {
        view.showPostActions(post, reviewMode);
    }

    /**
     * Unlike uncollect, success only notifies the view through onCollected and broadcasts nothing
     * on the event bus.
     */
    @Override
    public void collectPost(final StudyRoomPost post) {
        addSubscription(getModel()
                .collect(post.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        handleResult(result);
                    }


                    public void handleResult(JsonElement result) {
                        view.onCollected();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        ToastUtils.showError(error);
                    }
                }));
    }

    /**
     * The broadcast PostActionEvent reaches this presenter too, which removes the post from the
     * list only in review mode.
     */
    @Override
    public void uncollectPost(final StudyRoomPost post) {
        addSubscription(getModel()
                .uncollect(post.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        handleResult(result);
                    }

                    public void handleResult(JsonElement result) {
                        view.onUncollected();
                        // action 4: post removed from the collection
                        EventBusHelper.post(new PostActionEvent(4, post));
                    }

                    @Override
                    public void onFailure(RespException error) {
                        ToastUtils.showError(error);
                    }
                }));
    }

    @Override
    public void reportPost(StudyRoomPost post) {
        view.openReportPage(post.reportUrl);
    }

    /**
     * After the server confirms, the view is told first and then an action-3 event is broadcast,
     * which this presenter handles by removing the post whatever the mode.
     */
    @Override
    public void deletePost(final StudyRoomPost post) {
        addSubscription(getModel()
                .delete(post.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        handleResult(result);
                    }

                    public void handleResult(JsonElement result) {
                        view.onPostDeleted();
                        // action 3: post deleted
                        EventBusHelper.post(new PostActionEvent(3, post));
                    }

                    @Override
                    public void onFailure(RespException error) {
                        ToastUtils.showError(error);
                    }
                }));
    }

    @Override
    public void openUser(StudyRoomPost post) {
        view.openUser(post.user);
    }

    /**
     * Dispatches on objectType: 0 opens redirectUrl, 2 opens objectId, 1 depends on the app
     * package; a null structure or any other type does nothing.
     */
    @Override
    public void openStructure(StudyRoomStructure structure) {
        if (structure != null) {
            if (structure.objectType == 0) {
                view.openUrl(structure.redirectUrl);
            } else if (structure.objectType == 2) {
                view.openObject(structure.objectId);
            } else if (structure.objectType == 1) {
                // inside the news app the object is opened natively, elsewhere through its url
                if (StringUtils.equals(AppContextHolder.getContext().getPackageName(),
                        "com.solvilix.news")) {
                    view.openNewsArticle(structure.objectId);
                } else {
                    view.openWebPage(structure.redirectUrl);
                }
            }
        }
    }

    /**
     * Drops the event once onDestroy has cleared the view, then applies the action code to the
     * list.
     */
    public void onEventMainThread(PostActionEvent event) {
        if (view != null) {
            switch (event.actionType) {
                case 1:
                    view.updatePost(event.post);
                    break;
                case 2:
                    if (!reviewMode) {
                        if (currentTag != null) {
                            // Example: with currentTag X, a post tagged [X, Y] is added while one
                            // tagged [Y] or with null tags is not; matching uses the tags
                            // collection's contains.
                            if (event.post.tags != null && event.post.tags.contains(currentTag)) {
                                view.addPost(event.post);
                            }
                        } else {
                            view.addPost(event.post);
                        }
                    }
                    break;
                // A deleted post is removed in every mode.
                case 3:
                    view.removePost(event.post);
                    break;
                // An uncollected post leaves the list only in review mode; in other modes it
                // stays.
                case 4:
                    if (reviewMode) {
                        view.removePost(event.post);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Refetches the named post and replaces it in the view. subscribeOn sets where the fetch runs
     * wherever it sits in the chain, so despite the reversed order this still fetches on an IO
     * thread and delivers on the main thread.
     */
    public void onEventMainThread(final RefreshPostEvent refreshEvent) {
        addSubscription(getModel()
                .fetchPost(refreshEvent.postId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SBRespHandler<StudyRoomPost>() {
                    @Override
                    public void onSuccess(StudyRoomPost result) {
                        handlePost(result);
                    }

                    public void handlePost(StudyRoomPost post) {
                        view.updatePost(post);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        ToastUtils.showError(error);
                    }
                }));
    }

}
