/*
 * Runs the post-read screen. onStart binds this presenter to its view, builds a nested
 * comment-list presenter and view that share its scope, and registers on the event bus. showPost
 * or loadPost sets postId and sourceType, then loadPostContent fetches the content zipped with the
 * first comment page and fills the view. Later pages go through commentListCallback. postId, voted
 * and replyToId are shared by every action. A vote updates the view at once, then posts a
 * RefreshPostEvent that this same instance receives and answers by reloading the counts.
 */
package com.solvilix.biz.studyroom.postread.presenter.impl;

import com.google.gson.JsonElement;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.mvp.ToastUtils;
import com.solvilix.biz.common.mvp3.SBMvpGenericPresenter;
import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.studyroom.common.model.StudyRoomComment;
import com.solvilix.biz.studyroom.common.model.StudyRoomCommentList;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostContent;
import com.solvilix.biz.studyroom.common.model.StudyRoomStructure;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.mvp.comment.model.impl.StudyRoomCommentModelImpl;
import com.solvilix.biz.studyroom.common.mvp.comment.presenter.StudyRoomCommentPresenter;
import com.solvilix.biz.studyroom.common.mvp.comment.presenter.impl.StudyRoomCommentPresenterImpl;
import com.solvilix.biz.studyroom.common.mvp.comment.view.impl.StudyRoomCommentListViewImpl;
import com.solvilix.biz.studyroom.common.mvp.post.event.PostContentEvent;
import com.solvilix.biz.studyroom.common.mvp.post.event.RefreshPostEvent;
import com.solvilix.biz.studyroom.common.tag.PagedListPresenter;
import com.solvilix.biz.studyroom.common.tag.StudyRoomTextUtils;
import com.solvilix.biz.studyroom.postread.api.PostReadApi;
import com.solvilix.biz.studyroom.postread.presenter.PostReadPresenter;
import com.solvilix.biz.studyroom.postread.presenter.PostReadPresenter2;
import com.solvilix.biz.studyroom.postread.view.PostReadView;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func2;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PostReadPresenterImpl extends SBMvpGenericPresenter<PostReadApi, PostReadView>
        implements PostReadPresenter2, PostReadPresenter {

    /**
     * Set in onStart and nulled in onDestroy.
     */
    private PostReadView view;
    private StudyRoomCommentListViewImpl commentListView;
    /**
     * A child presenter that shares this presenter's scope and is destroyed in onDestroy.
     */
    private StudyRoomCommentPresenter commentPresenter;

    /**
     * The post passed to showPost, or one rebuilt from the content on the id path. It is used for
     * the report URL and openPost.
     */
    private StudyRoomPost post;
    private StudyRoomPostContent content;
    /**
     * The id used for every server call: content, comments, votes, deletion and replies.
     */
    private String postId;
    private int sourceType;
    /**
     * The comment id being replied to, with "" meaning a top-level comment. It is cleared after
     * each successful send and by clearReplyTarget.
     */
    private String replyToId;
    /**
     * Mirrors the server's isVoted and chooses between vote and unvote. A click does not flip it;
     * it changes when content or stats reload.
     */
    private boolean voted;
    private boolean firstLoad = true;

    @Override
    protected void onStart() {

        // Needed for the onEventMainThread handlers below; unregistered in onDestroy.
        EventBusHelper.register(this);

        view = getView(PostReadView.class);
        view.setModel(this);

        // 设置评论列表
        commentPresenter = new StudyRoomCommentPresenterImpl();
        commentListView = createView(StudyRoomCommentListViewImpl.class);
        commentPresenter.setModel(new StudyRoomCommentModelImpl());
        commentPresenter.attachView(commentListView);
        commentPresenter.attachScope(getScope());
        commentPresenter.start();

        // 设置加载监听
        commentListView.setLoadingListener(commentListCallback);

        // Choosing a comment to reply to sets the reply user, the hint and replyToId together, so
        // the next send becomes a reply.
        commentListView.setOnReplyListener(new StudyRoomCommentListViewImpl.OnReplyListener() {

            @Override
            public void onReply(StudyRoomComment comment) {
                view.setReplyUserId(comment.user.id);
                view.showReplyHint(comment.user.nickname);
                replyToId = comment.id;
            }
        });

        view.showCommentList(commentListView);
    }

    @Override
    protected void onDestroy() {
        // The keyboard is dismissed while the view reference is still set.
        view.dismissKeyboard();
        view = null;
        commentPresenter.destroy();

        EventBusHelper.unregister(this);
    }

    @Override
    public void showPost(StudyRoomPost post, boolean isFavour, int type) {
        this.post = post;
        replyToId = "";
        sourceType = type;
        voted = post.isVoted;

        // A repost is read through its original unless the type is 2. For example, post B
        // reposting A gives postId A for type 1 and B for type 2.
        if (sourceType != 2) {
            if (post.originalPost != null) {
                postId = post.originalPost.id;
            } else {
                postId = post.id;
            }
        } else {
            postId = post.id;
        }

        // A retry repeats showPost with the stored post and the same type.
        view.setOnHandleFailureListener(new SBMvpViewContract.FailureHandler() {

            @Override
            public void onHandleFailure() {
                showPost(PostReadPresenterImpl.this.post, true, sourceType);
            }
        });

        // false keeps the post passed in instead of rebuilding it from the content.
        loadPostContent(postId, false);
    }

    @Override
    public void loadPost(final String id, final int type) {
        replyToId = "";
        sourceType = type;
        postId = id;

        // A retry repeats loadPost with the same id and type.
        view.setOnHandleFailureListener(new SBMvpViewContract.FailureHandler() {

            @Override
            public void onHandleFailure() {
                loadPost(id, type);
            }
        });

        // true rebuilds post from the loaded content, since this path has none.
        loadPostContent(postId, true);
    }

    @Override
    public boolean handleBackPress() {
        return view.handleBackPress();
    }

    @Override
    public void closePage() {
        view.finishPage();
    }

    @Override
    public void onDeleteClick() {
        deletePost();
    }

    @Override
    public void showPostContent() {
        // Until a load succeeds, content is the empty object set in loadPostContent.
        view.updateContent(content);
    }

    @Override
    public void reportPost() {
        addSubscription(getModel()
                .reportPost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {

                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        view.showReported();
                    }

                    @Override
                    public void onFailure(RespException e) {
                        ToastUtils.showError(e);
                    }
                }));
    }

    @Override
    public void openReportPage() {
        // Uses the report URL carried on post, so it needs showPost or a finished id load.
        view.openReportPage(post.reportUrl);
    }

    @Override
    public void showPostDetail() {
        view.openPost(post);
    }

    @Override
    public void clearAuthor() {
        // Clears only the shown reply user and hint. replyToId stays until clearReplyTarget or a
        // successful send.
        view.setReplyUserId(null);
        view.showReplyHint(null);
    }

    @Override
    public void onVoteClick() {
        if (!voted) {
            votePost();
        } else {
            unvotePost();
        }
    }

    @Override
    public void sendComment(String comment, final ReplyCallback callback) {
        // Progress is shown here and hidden on both success and failure.
        view.showProgress();
        addSubscription(getModel()
                .postComment(postId, replyToId, comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<StudyRoomComment>() {

                    @Override
                    public void onSuccess(StudyRoomComment response) {
                        ToastUtils.showMessage("发送成功");
                        // The list refresh picks up the new comment. Clearing replyToId makes the
                        // next send top-level.
                        commentListView.refresh();
                        replyToId = "";
                        view.hideProgress();

                        if (callback != null) {
                            callback.onReply(response);
                        }
                    }

                    @Override
                    public void onFailure(RespException e) {
                        ToastUtils.showError(e);
                        view.hideProgress();
                    }
                }));
    }

    @Override
    public void clearReplyTarget() {
        replyToId = "";
    }

    @Override
    public void showAuthorProfile() {
        // Reads the author from the loaded content, not from post.
        view.openProfile(content.user.id);
    }

    @Override
    public void onTagClick(StudyRoomTag tag) {
        view.showTag(tag);
    }

    @Override
    public void onStructureClick(StudyRoomStructure structure) {
        if (structure == null) {
            return;
        }

        // objectType 0 opens the redirect link, 2 opens a tag by id and 1 depends on the host
        // package; any other value does nothing.
        if (structure.objectType == 0) {
            view.openLink(structure.redirectUrl);
        } else if (structure.objectType == 2) {
            view.openTagById(structure.objectId);
        } else if (structure.objectType == 1) {

            // Only the com.solvilix.news package opens the object in-app by id. Other host apps get
            // the redirect URL.
            if (StringUtils.equals(AppContextHolder.getContext().getPackageName(), "com.solvilix.news")) {
                view.openInNewsApp(structure.objectId);
            } else {
                view.openObjectLink(structure.redirectUrl);
            }
        }
    }

    private void loadPostContent(String id, final boolean showAuthor) {
        view.showLoading();
        // Reset before the request, so content is never the previous post's during a reload.
        content = new StudyRoomPostContent();
        addSubscription(getModel()
                .getPostContent(id)
                .zipWith(getModel().getComments(postId, 1), new Func2<StudyRoomPostContent, StudyRoomCommentList, PostContentWithComments>() {
                    @Override
                    public PostContentWithComments call(StudyRoomPostContent studyRoomPostContent, StudyRoomCommentList studyRoomCommentList) {
                        PostContentWithComments postContentWithComments = new PostContentWithComments();
                        postContentWithComments.content = studyRoomPostContent;
                        postContentWithComments.comments = studyRoomCommentList;

                        return postContentWithComments;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<PostContentWithComments>() {

                    @Override
                    public void onSuccess(PostContentWithComments response) {
                        view.hideLoading();

                        StudyRoomPostContent studyRoomPostContent = response.content;
                        voted = studyRoomPostContent.isVoted;

                        content = studyRoomPostContent;

                        // Drops the duplicate tag from content.tags in place before the tags are
                        // shown.
                        removeObjectTag(content.structuralContent, content.tags);

                        view.showContent(studyRoomPostContent);
                        view.setLikeState(studyRoomPostContent.isVoted);
                        view.showCounts(studyRoomPostContent.numRepost, studyRoomPostContent.numComment, studyRoomPostContent.numVote);


                        // A null user shows an empty author name and avatar.
                        String author = studyRoomPostContent.user != null ? studyRoomPostContent.user.nickname : "";
                        CharSequence message = StudyRoomTextUtils.buildSourceText(studyRoomPostContent.createdAt, studyRoomPostContent.source, false);
                        String avatar = studyRoomPostContent.user != null ? studyRoomPostContent.user.avatar : "";

                        view.showAuthor(author, message, avatar);

                        view.showTags(studyRoomPostContent.tags);

                        // Only the id path rebuilds post. setAuthorId is skipped when there is no
                        // user.
                        if (showAuthor) {
                            post = studyRoomPostContent.convertToPost();
                            voted = studyRoomPostContent.isVoted;
                            if (studyRoomPostContent.user != null) {
                                view.setAuthorId(studyRoomPostContent.user.id);
                            }
                        }

                        StudyRoomCommentList responseComment = response.comments;

                        // The first comment page goes to the pager, so the comment list fills from
                        // this same response.
                        commentListCallback.restoreFrom(responseComment);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        ToastUtils.showError(e);
                        view.showLoadFailure();
                    }
                }));
    }


    /**
     * objectType 为 2 时，移除与 structureContent 对象 ID 相同的标签
     *
     * @param structureContent structureContent
     * @param tags tags
     */
    private void removeObjectTag(StudyRoomStructure structureContent, List<StudyRoomTag> tags) {
        // No-op for a null structure, null or empty tags, or any objectType other than 2. Example:
        // objectId "t1" with tags t1 and t2 leaves only t2.
        if (structureContent != null && tags != null && !tags.isEmpty()) {
            if (structureContent.objectType == 2) {
                Iterator<StudyRoomTag> tagIterator = tags.iterator();
                while (tagIterator.hasNext()) {
                    StudyRoomTag tag = tagIterator.next();
                    if (StringUtils.equals(tag.id, structureContent.objectId)) {
                        tagIterator.remove();
                    }
                }
            }
        }
    }

    private void deletePost() {
        addSubscription(getModel()
                .deletePost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {

                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        view.onPostDeleted();
                    }

                    @Override
                    public void onFailure(RespException e) {
                        ToastUtils.showError(e);
                    }
                }));
    }

    private void votePost() {
        // The view shows the vote before the request. A failure only shows a toast.
        view.markVoted();
        addSubscription(getModel()
                .votePost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {

                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        // This presenter also receives this event and reloads the stats, which
                        // updates voted.
                        EventBusHelper.post(new RefreshPostEvent(postId));
                    }

                    @Override
                    public void onFailure(RespException e) {
                        ToastUtils.showError(e);
                    }
                }));
    }

    private void unvotePost() {
        view.markUnvoted();
        addSubscription(getModel()
                .unvotePost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {

                    @Override
                    public void onSuccess(JsonElement jsonElement) {
                        EventBusHelper.post(new RefreshPostEvent(postId));
                    }

                    @Override
                    public void onFailure(RespException e) {
                        ToastUtils.showError(e);
                    }
                }));
    }

    /**
     * Reloads stats for event.postId only when it matches this screen's postId.
     */
    public void onEventMainThread(RefreshPostEvent event) {
        // Events for other posts are ignored, so one screen's vote does not reload another post's
        // counts.
        if (!StringUtils.equals(event.postId, postId)) {
            return;
        }
        loadPostStats(event.postId);
    }


    public void onEventMainThread(PostContentEvent event) {
        StudyRoomPostContent studyRoomPostContent = event.content;
        // Replaces content and redraws it; voted, post and the comment list are left unchanged.
        content = studyRoomPostContent;

        // Same tag filtering as after a full load, so a matching tag is not shown twice.
        removeObjectTag(content.structuralContent, content.tags);


        view.showContent(content);
        view.setLikeState(content.isVoted);
        view.showTags(content.tags);
        view.showCounts(content.numRepost, content.numComment,
                content.numVote);

        String author = content.user != null ? content.user.nickname : "";
        CharSequence message = StudyRoomTextUtils.buildSourceText(content.createdAt, content.source, false);
        String avatar = content.user != null ? content.user.avatar : "";

        view.showAuthor(author, message, avatar);
    }

    /**
     * 加载帖子状态：转发、赞、评论数。
     * 这些数据将更新数字部分
     *
     * @param id id
     */
    private void loadPostStats(String id) {
        // Fetches the full content, but only the counts and the vote state are applied.
        addSubscription(getModel()
                .getPostContent(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SBRespHandler<StudyRoomPostContent>() {

                    @Override
                    public void onSuccess(StudyRoomPostContent response) {
                        view.showCounts(response.numRepost, response.numComment,
                                response.numVote);

                        // This is where a vote click finally updates voted.
                        voted  = response.isVoted;
                        view.setLikeState(voted);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        ToastUtils.showError(e);
                    }
                }));
    }

    /**
     * Pager adapter for the comment list. It requests pages by the current postId, registers its
     * subscriptions with this presenter, and reads totals and page sizes from each list.
     */
    private PagedListPresenter<StudyRoomCommentList> commentListCallback = new PagedListPresenter<StudyRoomCommentList>() {

        @Override
        public int extractTotal(StudyRoomCommentList studyRoomCommentList) {
            return countTotal(studyRoomCommentList);
        }

        @Override
        public int extractPageSize(StudyRoomCommentList studyRoomCommentList) {
            return countObjects(studyRoomCommentList);
        }

        @Override
        public void appendPage(StudyRoomCommentList studyRoomCommentList) {
            appendObjects(studyRoomCommentList);
        }

        @Override
        public void showPage(StudyRoomCommentList studyRoomCommentList) {
            showObjects(studyRoomCommentList);
        }

        @Override
        public void bindSubscription(Subscription subscription) {
            PostReadPresenterImpl.this.addSubscription(subscription);
        }

        @Override
        public Observable<StudyRoomCommentList> requestPage(int page) {
            return PostReadPresenterImpl.this.getModel()
                    .getComments(postId, page);
        }

        public void showObjects(StudyRoomCommentList studyRoomCommentList) {
            // Only the comment total is supplied here; the repost and vote slots get -1.
            view.showCounts(-1, studyRoomCommentList.total, -1);
            commentListView.setComments(studyRoomCommentList.objects);

            // Runs once per presenter. A non-zero source type with zero comments calls
            // focusCommentInput. Example: type 2 with total 0 triggers it, and type 0 never does.
            if (firstLoad) {
                firstLoad = false;
                if (sourceType != 0 && studyRoomCommentList.total == 0) {
                    view.focusCommentInput();
                }
            }
        }

        public void appendObjects(StudyRoomCommentList studyRoomCommentList) {
            commentListView.appendComments(studyRoomCommentList.objects);
        }

        public int countObjects(StudyRoomCommentList studyRoomCommentList) {
            // The page size is the number of comments on this page, not the total.
            return studyRoomCommentList.objects.size();
        }

        public int countTotal(StudyRoomCommentList studyRoomCommentList) {
            return studyRoomCommentList.total;
        }
    };

    /**
     * Pairs the zipped content and first comment page for one onSuccess call.
     */
    private class PostContentWithComments {
        StudyRoomPostContent content;
        StudyRoomCommentList comments;
    }

}
