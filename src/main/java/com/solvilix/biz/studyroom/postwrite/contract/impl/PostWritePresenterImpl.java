/*
 * Presenter for the post editor, serving new posts, edits and reposts according to editType.
 * restoreState picks a loader that fills the screen from the stored draft, from the content being
 * edited (given or fetched), or from the post being reposted. A saved bundle overrides the loaded
 * draft or content in the first two cases. The tag list and attachment map are shared state:
 * loaders merge tags into the list and refill the map, tag-editor events replace the list, and
 * sendPost turns the list into ids. sendPost calls the model request for the edit type, then posts
 * events to the bus and closes the screen. onStart must assign the screen before any loader or
 * send runs, and onDestroy unregisters from the bus and drops it.
 */
package com.solvilix.biz.studyroom.postwrite.contract.impl;

import android.os.Bundle;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.mvp3.SBMvpGenericPresenter;
import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.common.ui.ToastUtils;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostContent;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.mvp.post.event.PostActionEvent;
import com.solvilix.biz.studyroom.common.mvp.post.event.PostContentEvent;
import com.solvilix.biz.studyroom.common.mvp.post.event.RefreshPostEvent;
import com.solvilix.biz.studyroom.home.event.HomeVisibilityEvent;
import com.solvilix.biz.studyroom.postwrite.contract.PostWritePresenter;
import com.solvilix.biz.studyroom.postwrite.contract.PostWriteView;
import com.solvilix.biz.studyroom.postwrite.contract.SendButtonStateListener;
import com.solvilix.biz.studyroom.postwrite.model.PostWriteModel;
import com.solvilix.biz.studyroom.postwrite.view.PostWriteScreen;
import com.solvilix.biz.studyroom.postwrite.widget.ContentItem;
import com.solvilix.biz.studyroom.postwrite.widget.ContentSerializer;
import com.solvilix.biz.studyroom.tagcreate.event.TagCreateEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class PostWritePresenterImpl extends SBMvpGenericPresenter<PostWriteModel, PostWriteScreen>
    implements PostWriteView, PostWritePresenter {

  /**
   * Fixed at construction: 1 selects the draft loader and publishWithImages, 2 selects the edit
   * loader and updatePostWithImages, 3 selects the repost view and publishRepost.
   */
  private int editType;
  private StudyRoomPost post;
  /**
   * Set from the intent or by the fetch in loadEditDraft; sendPost's edit branch needs it for
   * content.id.
   */
  private StudyRoomPostContent content;
  /**
   * Assigned in onStart and cleared in onDestroy; every loader and send callback dereferences it.
   */
  private PostWriteScreen view;

  /**
   * Ordered tag list without repeats, as judged by contains; it is shared by reference with
   * getTags and the tag editor.
   */
  private List<StudyRoomTag> tags = new ArrayList<>();
  /**
   * Attachments collected from the content being edited, keyed by string; sendPost applies them
   * back onto the items before an update.
   */
  private HashMap<String, String> attachments = new HashMap<>();

  public PostWritePresenterImpl(int editType, StudyRoomPost post, StudyRoomPostContent content,
                                StudyRoomTag tag) {
    super();
    this.editType = editType;
    this.post = post;
    this.content = content;
    // A null tag is ignored, so the list starts empty unless the intent carried a tag.
    addTag(tag);
  }

  @Override public void restoreState(Bundle state) {
    // A repost restores nothing from the bundle; it always shows the original post again.
    switch (editType) {
      case 1:
        loadEmptyDraft(state);
        break;
      case 2:
        loadEditDraft(state);
        break;
      case 3:
        loadRepostDraft();
        break;
    }
  }

  @Override public void saveState(Bundle state) {
    String text = view.getContentText();
    String title = view.getTitleText();
    // Stores exactly what restoreFromBundle later reads back through parseArguments.
    getModel().putArguments(state, text, title, tags);
  }

  /**
   * New post: the stored draft content (parsed into items), draft tags and draft title are
   * combined into one DraftLoadResult. The null key matches saveDraft and clearDraft.
   */
  private void loadEmptyDraft(final Bundle state) {
    // The three draft reads run when the observables are built, on the calling thread; only
    // parsing and zipping run on the io scheduler.
    view.showProgress();
    view.setSendEnabled(true);
    addSubscription(
        Observable.zip(
            Observable.just(getModel().getDraftContent(null))
                .flatMap(new Func1() {
                  @Override public Object call(Object o) {
                    return parseDraft((String) o);
                  }

                  Observable parseDraft(String html) {
                    return Observable.just((Object) ContentSerializer.parseContent(html));
                  }
                }),
            Observable.just(getModel().getDraftTags(null)),
            Observable.just(getModel().getDraftTitle()),
            new Func3<List<ContentItem>, List<StudyRoomTag>, String, DraftLoadResult>() {
              @Override
              public DraftLoadResult call(List<ContentItem> list, List<StudyRoomTag> tags, String title) {
                DraftLoadResult result = new DraftLoadResult();
                result.images = list;
                result.tags = tags;
                result.title = title;
                return result;
              }
            }
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Subscriber() {
              @Override public void onCompleted() {
              }

              // On failure the screen gets an empty item list, and the tags refresh with whatever
              // the constructor added.
              @Override public void onError(Throwable e) {
                view.dismissProgress();
                view.showContentItems(new ArrayList<ContentItem>());
                view.refreshTags();
              }

              @Override public void onNext(Object o) {
                onDraftLoaded((DraftLoadResult) o);
              }

              void onDraftLoaded(DraftLoadResult result) {
                view.dismissProgress();

                // A non-null bundle means the activity is being recreated, so the bundle's content
                // replaces the stored draft.
                if (state != null) {
                  restoreFromBundle(state);
                  return;
                }

                List<ContentItem> imageList = result.images;
                view.showContentItems(imageList);

                List<StudyRoomTag> loadedTags = result.tags;
                // Draft tags are merged after the constructor tag: with intent tag A and draft
                // tags [B, A], the list becomes [A, B].
                addTags(loadedTags);

                view.refreshTags();

                String title = result.title;
                view.setTitleText(title);
              }
            })
    );
  }

  private void loadEditDraft(final Bundle state) {
    view.setSendEnabled(true);

    // Content passed in the intent is parsed locally; otherwise the content is fetched by the post
    // id; with neither, only the send button is enabled.
    if (content != null) {

      view.showProgress();
      addSubscription(
          Observable.just(content)
              .map(new Func1() {
                @Override public Object call(Object o) {
                  return toDraftContent((StudyRoomPostContent) o);
                }

                DraftContent toDraftContent(StudyRoomPostContent content) {
                  List<ContentItem> items = ContentSerializer.parseContent(content.content);
                  // The map is replaced, not merged, so it holds only this content's attachments.
                  attachments.clear();
                  attachments.putAll(ContentSerializer.collectAttachments(AppContextHolder.getContext(), items));

                  // 合并内容自带的标签
                  if (content.tags != null) {
                    addTags(content.tags);
                  }

                  DraftContent result = new DraftContent();
                  result.images = items;
                  result.title = content.title;
                  return result;
                }
              })
              .observeOn(AndroidSchedulers.mainThread())
              .subscribeOn(Schedulers.io())
              .subscribe(new Subscriber() {
                @Override public void onCompleted() {}

                @Override public void onError(Throwable e) {
                  view.dismissProgress();
                  view.showContentItems(new ArrayList<ContentItem>());
                  view.refreshTags();
                }

                @Override public void onNext(Object o) {
                  onDraftLoaded((DraftContent) o);
                }

                void onDraftLoaded(DraftContent draftContent) {
                  view.dismissProgress();

                  if (state != null) {
                    restoreFromBundle(state);
                    return;
                  }

                  List<ContentItem> imageList = draftContent.images;
                  view.showContentItems(imageList);
                  view.refreshTags();

                  view.setTitleText(draftContent.title);
                }
              })
      );

    } else if (post != null) {

      view.showProgress();
      // Retrying after a failure reruns this whole method with the same bundle.
      view.setOnHandleFailureListener(new SBMvpViewContract.FailureHandler() {
        @Override public void onHandleFailure() {
          loadEditDraft(state);
        }
      });
      addSubscription(
          getModel().fetchPostContent(post.id)
              .map(new Func1() {
                @Override public Object call(Object o) {
                  return toDraftContent((StudyRoomPostContent) o);
                }

                DraftContent toDraftContent(StudyRoomPostContent content) {
                  // Runs on the io scheduler before onSuccess; keeping the fetched content lets
                  // sendPost use its id for the update.
                  PostWritePresenterImpl.this.content = content;
                  if (content.tags != null) {
                    addTags(content.tags);
                  }
                  List<ContentItem> items = ContentSerializer.parseContent(content.content);
                  attachments.clear();
                  attachments.putAll(ContentSerializer.collectAttachments(AppContextHolder.getContext(), items));

                  DraftContent result = new DraftContent();
                  result.images = items;
                  result.title = content.title;
                  return result;
                }
              })
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new SBRespHandler() {
                @Override public void onSuccess(Object respData) {
                  onDraftLoaded((DraftContent) respData);
                }

                @Override public void onFailure(RespException error) {
                  view.dismissProgress();
                  view.showContentItems(new ArrayList<ContentItem>());
                  view.refreshTags();

                  // The screen stays open with empty items, so the failure handler set above can
                  // retry.
                  ToastUtils.showError(error);
                }

                void onDraftLoaded(DraftContent draftContent) {
                  view.dismissProgress();
                  if (state != null) {
                    restoreFromBundle(state);
                    return;
                  }
                  List<ContentItem> imageList = draftContent.images;
                  view.showContentItems(imageList);
                  view.refreshTags();
                  view.setTitleText(draftContent.title);
                }
              })
      );
    }
  }

  private void loadRepostDraft() {
    // The original post is shown, and only the intent's tag, if any, appears in the tag list.
    view.showRepost(post);
    view.refreshTags();
  }

  private void restoreFromBundle(Bundle state) {
    if (state == null) {
      return;
    }
    PostWriteModel.PostWriteArgs args = getModel().parseArguments(state);

    List<ContentItem> imageList = ContentSerializer.parseContent(args.content);
    view.showContentItems(imageList);

    List<StudyRoomTag> loadedTags = args.tags;
    // Unlike the draft path, bundle tags replace the list instead of merging into it.
    tags.clear();
    addTags(loadedTags);

    view.refreshTags();

    String title = args.title;
    view.setTitleText(title);
  }

  @Override protected void onStart() {
    // Registration lets onEventMainThread receive tag-editor results.
    EventBusHelper.register(this);
    view = getView(PostWriteScreen.class);
    if (view != null) {
      view.setPresenter(this);
    }
    view.initView();
  }

  @Override protected void onDestroy() {
    EventBusHelper.unregister(this);
    // Releases the screen before dropping the reference; later callbacks that touch view would
    // find null.
    view.release();
    view = null;
  }

  /**
   * Result of parsing edit content; the tags are merged directly into the field list during
   * parsing.
   */
  private class DraftContent {
    List<ContentItem> images;
    String title;
  }

  /**
   * Bundles the zipped draft content, tags and title so that they reach the main thread as one
   * emission.
   */
  private class DraftLoadResult {
    List<ContentItem> images;
    List<StudyRoomTag> tags;
    String title;
  }

  @Override public boolean hasUnsavedChanges() {
    // True means the screen handled the back press itself, so the activity must not close.
    return view.interceptBackPressed();
  }

  @Override public void editTags() {
    // Passes the live list, so the editor sees the current tags in order.
    view.showTagEditor(tags);
  }

  @Override public void sendPost(List<ContentItem> dataList) {

    // Shadows the field: only tag ids are sent, in list order.
    List<String> tags = new ArrayList<>();
    for (StudyRoomTag tag : this.tags) {
      tags.add(tag.id);
    }

    switch (editType) {

      case 1:
        view.showProgressMessage("正在发送");
        addSubscription(
            getModel().publishWithImages(view.getTitleText(), dataList, tags)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SBRespHandler() {
                  @Override public void onSuccess(Object respData) {
                    onPublished((StudyRoomPostContent) respData);
                  }

                  @Override public void onFailure(RespException error) {
                    view.dismissProgress();
                    ToastUtils.showError(error);
                  }

                  void onPublished(StudyRoomPostContent content) {
                    if (editType == 1) {
                      getModel().clearDraftContent(null);
                      getModel().clearDraftTags(null);
                      getModel().clearDraftTitle();
                    }

                    // The send-button state and draft are already cleared; these events notify
                    // other screens of the new post and its visibility.
                    EventBusHelper.post(new PostActionEvent(2, content.convertToPost()));

                    // Only statuses 0 and 50 count as visible, so status 50 gives true and status
                    // 10 gives false.
                    boolean visible = (content.status == 0)
                        || (content.status == 50);

                    EventBusHelper.post(new HomeVisibilityEvent(visible));

                    view.dismissProgress();
                    view.close();
                  }
                }));
        break;
      case 2:
        view.showProgressMessage("正在发送");
        // Restores the attachments collected at load time onto the outgoing items before the
        // update request.
        ContentSerializer.applyAttachments(dataList, attachments);
        addSubscription(
            getModel().updatePostWithImages(content.id, view.getTitleText(), dataList, tags)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SBRespHandler() {

                  @Override public void onSuccess(Object respData) {
                    onPublished((StudyRoomPostContent) respData);
                  }

                  @Override public void onFailure(RespException error) {
                    view.dismissProgress();
                    ToastUtils.showError(error);
                  }

                  void onPublished(StudyRoomPostContent content) {

                    EventBusHelper.post(new PostActionEvent(1,
                        content.convertToPost()));

                    EventBusHelper.post(new PostContentEvent(content));

                    view.dismissProgress();
                    view.showToast("发 送 成 功");
                    view.close();
                  }
                }));
        break;
      case 3:
        view.showProgressMessage("正在发送");
        addSubscription(
            getModel().publishRepost(post.id, dataList, tags)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SBRespHandler() {
                  @Override public void onSuccess(Object respData) {
                    onPublished((StudyRoomPostContent) respData);
                  }

                  @Override public void onFailure(RespException error) {
                    view.dismissProgress();
                    ToastUtils.showError(error);
                  }

                  void onPublished(StudyRoomPostContent content) {
                    EventBusHelper.post(new PostActionEvent(2,
                        content.convertToPost()));

                    // Asks listeners to refresh the original post, which the repost changed.
                    EventBusHelper.post(new RefreshPostEvent(post.id));

                    view.dismissProgress();
                    view.showToast("发 送 成 功");
                    view.close();
                  }
                }));
        break;
    }
  }

  @Override public void onPickImageClick() {
    view.pickImage();
  }

  @Override public void saveDraft(String text, String title) {
    // The null key is the same key that loadEmptyDraft reads and clearDraft removes, so only one
    // new-post draft exists at a time.
    getModel().saveDraftContent(null, text);
    getModel().saveDraftTags(null, tags);
    getModel().saveDraftTitle(title);
  }

  @Override public int getEditType() {
    return editType;
  }

  @Override public List<StudyRoomTag> getTags() {
    return tags;
  }

  @Override public void clearDraft() {
    getModel().clearDraftContent(null);
    getModel().clearDraftTags(null);
    getModel().clearDraftTitle();
  }

  @Override public void setSendEnabled(boolean enable) {
    // 转发时不改变发送按钮状态
    if (editType != 3) {
      // Finds the listener the activity registered in onCreate, which toggles the toolbar send
      // item.
      SendButtonStateListener listener = getComponent(SendButtonStateListener.class);
      listener.create(enable);
    }
  }

  private void addTag(StudyRoomTag tag) {
    // Null and repeated tags are skipped, which keeps the list free of repeats.
    if (tag != null && !tags.contains(tag)) {
      tags.add(tag);
    }
  }

  private void addTags(List<StudyRoomTag> loadedTags) {
    // A null or empty list leaves the tags unchanged.
    if (loadedTags != null && !loadedTags.isEmpty()) {
      for (StudyRoomTag tag : loadedTags) {
        if (!tags.contains(tag)) {
          tags.add(tag);
        }
      }
    }
  }

  /**
   * Named for the event bus convention that delivers on the main thread; the editor's result
   * replaces the whole tag list.
   */
  public void onEventMainThread(TagCreateEvent event) {
    tags.clear();
    tags.addAll(event.getTags());
    view.refreshTags();
    // Removing the sticky event keeps it from being delivered again to later sticky subscribers.
    de.greenrobot.event.EventBus.getDefault().removeStickyEvent(event);
  }
}
