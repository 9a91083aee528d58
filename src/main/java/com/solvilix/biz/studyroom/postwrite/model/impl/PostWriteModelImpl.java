/*
 * Backs the post editor: it carries editor arguments in a Bundle, uploads the editor's local
 * images to object storage, then creates or updates the post through StudyRoomService with the
 * serialized items. Uploading rewrites each image item's path to its remote URL in place. The
 * publish and update chains read those same items afterwards to build the image list and content,
 * so the upload must finish first. Reposts skip uploading. Drafts of content, tags and title live
 * in preferences under fixed keys, with the content and tag keys suffixed by a post id when one is
 * given.
 */
package com.solvilix.biz.studyroom.postwrite.model.impl;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.Model;
import com.solvilix.biz.common.api.service.MediaService;
import com.solvilix.biz.common.api.service.StudyRoomService;
import com.solvilix.biz.common.mvp3.SBMvpSimplePresenter;
import com.solvilix.biz.common.model.MediaToken;
import com.solvilix.biz.common.util.OssUploader;
import com.solvilix.biz.common.util.PathUtils;
import com.solvilix.biz.common.util.PrefsUtil;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostContent;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.postwrite.model.PostWriteModel;
import com.solvilix.biz.studyroom.postwrite.widget.ContentItem;
import com.solvilix.biz.studyroom.postwrite.widget.ContentSerializer;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class PostWriteModelImpl extends SBMvpSimplePresenter implements PostWriteModel {

    /**
     * Returns null for a null bundle; otherwise tags is never null, and is an empty list when no
     * tag array was stored.
     */
    @Override public PostWriteArgs parseArguments(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        PostWriteArgs args = new PostWriteArgs();
        // These keys must match the ones putArguments writes character for character, spelling
        // included.
        args.content = bundle.getString("key_budle_content");
        args.title = bundle.getString("key_bundle_title");
        args.tags = new ArrayList<>();
        String[] jsonArray = bundle.getStringArray("key_bundle_tag_list");
        if (jsonArray != null && jsonArray.length > 0) {
            for (String json : jsonArray) {
                // Each array element is one tag's JSON, as written by putArguments.
                StudyRoomTag tag = Model.fromJson(json, StudyRoomTag.class);
                args.tags.add(tag);
            }
        }
        return args;
    }

    @Override public void putArguments(Bundle bundle, String content, String title, List<StudyRoomTag> tags) {
        bundle.putString("key_budle_content", content);
        bundle.putString("key_bundle_title", title);
        // The tag array is written only for a non-empty list, so parseArguments then returns an
        // empty tag list.
        if (tags != null && !tags.isEmpty()) {
            String[] jsonArray = new String[tags.size()];
            for (int i = 0; i < tags.size(); i++) {
                jsonArray[i] = Model.toJson(tags.get(i));
            }
            bundle.putStringArray("key_bundle_tag_list", jsonArray);
        }
    }

    @Override
    public Observable<StudyRoomPostContent> fetchPostContent(String id) {
        StudyRoomService service = StudyRoomService.getInstance(AppContextHolder.getContext());
        return service.fetchPostContent(id);
    }

    /**
     * Emits one Boolean per uploaded image, true on success and false when OSS rejects the upload;
     * with no local images, defaultIfEmpty emits a single true so callers' all() still gets a
     * value. Failures in token fetching or compression are not caught and end the stream with an
     * error.
     */
    private Observable<Boolean> uploadImages(final List<ContentItem> items) {
        return Observable.from(items)
                .filter(new Func1<ContentItem, Boolean>() {
                    @Override
                    public Boolean call(ContentItem item) {
                        // 类型 2 为图片段落，只上传本地图片
                        return item.type == 2 && !item.path.contains("http://") && !item.path.contains("https://");
                    }
                })
                .flatMap(new Func1<ContentItem, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(final ContentItem item) {
                        // A fresh token is fetched per image, with the file extension taken from
                        // the local path; the token names the bucket and object key the upload
                        // goes to.
                        return MediaService.getInstance(AppContextHolder.getContext())
                                .fetchMediaToken("studyroom_post_image", null, PathUtils.getExtension(item.path))
                                .flatMap(new Func1<MediaToken, Observable<Boolean>>() {
                                    @Override
                                    public Observable<Boolean> call(final MediaToken token) {
                                        final File originFile = new File(item.path);
                                        // Luban compresses the image at gear 3, and the compressed
                                        // file is what goes to OSS; originFile is used only for
                                        // size logging.
                                        return top.zibin.luban.Luban.get(AppContextHolder.getContext()).load(originFile).putGear(3).asObservable()
                                                .flatMap(new Func1<File, Observable<Boolean>>() {
                                                    @Override
                                                    public Observable<Boolean> call(File zipFile) {
                                                        logDebug("zip file path: " + zipFile.getAbsolutePath());
                                                        logDebug("original path: " + item.path);
                                                        logDebug("zip size: " + zipFile.length());
                                                        logDebug("original size: " + originFile.length());
                                                        boolean result = false;
                                                        try {
                                                            // The upload runs synchronously inside this flatMap,
                                                            // so it occupies whatever thread the chain is
                                                            // subscribed on.
                                                            PutObjectResult res = OssUploader.upload(AppContextHolder.getContext(), token, zipFile.getAbsolutePath());
                                                            logDebug("upload success：" + item.path + "server result: " +res.getServerCallbackReturnBody());
                                                            result = true;
                                                            String path = buildObjectUrl(token);
                                                            logDebug("build path : " + path);
                                                            // Mutates the caller's item, which publishWithImages
                                                            // and updatePostWithImages later serialize; this
                                                            // line is reached only after a successful upload.
                                                            item.path = path;
                                                        } catch (ServiceException e) {
                                                            logError("HostId: " + e.getHostId());
                                                            logError("RequestId: " + e.getRequestId());
                                                            logError("ErrorCode: " + e.getErrorCode());
                                                            logError("RawMessage: " + e.getRawMessage());
                                                        } catch (ClientException e) {
                                                            logError("RawMessage: " + e.getMessage());
                                                        }
                                                        logDebug("result :" + result);
                                                        // An upload failure becomes false rather than an
                                                        // error, so all() can turn any single failure into
                                                        // one false result.
                                                        return Observable.just(result);
                                                    }
                                                });
                                    }
                                });
                    }
                })
                .defaultIfEmpty(true);
    }

    // 用来替换 item 中的内容为 oss 中的路径
    private String buildObjectUrl(MediaToken token) {
        final String endpoint = token.endpoint;
        final String objectKey = token.key;
        final String bucket = token.bucketName;
        StringBuilder builder = new StringBuilder();
        int idx = endpoint.indexOf("://");
        builder.append(endpoint.substring(0, idx + "://".length()));
        builder.append(bucket).append(".");
        builder.append(endpoint.substring(idx + "://".length()));
        builder.append("/").append(objectKey);
        return builder.toString();
    }

    private void logDebug(String message) {
        // Both log helpers write under the fixed tag TEST.
        Log.d("TEST", message);
    }

    private void logError(String message) {
        Log.e("TEST", message);
    }

    @Override
    public Observable<StudyRoomPostContent> publishWithImages(final String title, final List<ContentItem> items, final List<String> tags) {
        // all() reduces the upload results to one Boolean; for example, results true, false, true
        // give false, and an empty image set gives true through the default.
        return uploadImages(items)
                .all(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean uploaded) {
                        return uploaded;
                    }
                })
                .flatMap(new Func1<Boolean, Observable<StudyRoomPostContent>>() {
                    @Override
                    public Observable<StudyRoomPostContent> call(Boolean result) {
                        if (!result) {
                            // Fails the whole publish before any post request is made, so no post
                            // is created with local image paths.
                            return Observable.error(new IllegalStateException("image upload failed"));
                        }
                        // Built after the upload so the image names come from the rewritten remote
                        // paths.
                        List<HashMap<String, Object>> imageArray = buildImageMaps(items);
                        String content = ContentSerializer.serialize(items);
                        StudyRoomService service = StudyRoomService.getInstance(AppContextHolder.getContext());
                        return service.createNewPost(title, content, imageArray, tags);
                    }
                });
    }

    @Override
    public Observable<StudyRoomPostContent> updatePostWithImages(final String postId, final String title, final List<ContentItem> items, final List<String> tags) {
        // Runs the same upload-then-send chain as publishWithImages, but ends by updating postId
        // instead of creating a new post.
        return uploadImages(items)
                .all(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean uploaded) {
                        return uploaded;
                    }
                })
                .flatMap(new Func1<Boolean, Observable<StudyRoomPostContent>>() {
                    @Override
                    public Observable<StudyRoomPostContent> call(Boolean result) {
                        if (!result) {
                            return Observable.error(new IllegalStateException("image upload failed"));
                        }
                        List<HashMap<String, Object>> imageArray = buildImageMaps(items);
                        String content = ContentSerializer.serialize(items);
                        StudyRoomService service = StudyRoomService.getInstance(AppContextHolder.getContext());
                        return service.updateExistingPost(postId, title, content, imageArray, tags);
                    }
                });
    }

    @Override
    public Observable<StudyRoomPostContent> publishRepost(final String postId, List<ContentItem> items, final List<String> tags) {
        // Serializes the items only when subscribed, then sends a repost of postId; nothing is
        // uploaded or listed, so any local image paths in items are serialized as they are.
        return Observable.just(items)
                .flatMap(new Func1<List<ContentItem>, Observable<String>>() {
                    @Override
                    public Observable<String> call(List<ContentItem> items) {
                        return Observable.just(ContentSerializer.serialize(items));
                    }
                }).flatMap(new Func1<String, Observable<StudyRoomPostContent>>() {
                    @Override
                    public Observable<StudyRoomPostContent> call(String s) {
                        StudyRoomService service = StudyRoomService.getInstance(AppContextHolder.getContext());
                        return service.createRepost(postId, s, tags);
                    }
                });
    }

    /**
     * Collects at most three image entries, in item order, each holding the object key and pixel
     * size; for example, a URI path of /a/1.jpg gives the name a/1.jpg. A path that is not a valid
     * URI makes URI.create throw, which inside the publish chains becomes an error of the returned
     * Observable.
     */
    private List<HashMap<String, Object>> buildImageMaps(List<ContentItem> items) {
        List<HashMap<String, Object>> imageMaps = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ContentItem item = items.get(i);
            // 类型 2 为图片段落
            if (item.type == 2) {
                HashMap<String, Object> imageMap = new HashMap<>();
                String path = URI.create(item.path).getPath();
                // Strips the leading slash so the name equals the object key that buildObjectUrl
                // appended.
                if (path.length() > 0 && path.charAt(0) == '/') {
                    path = path.substring(1);
                }
                imageMap.put("name", path);
                imageMap.put("height", item.size.y);
                imageMap.put("width", item.size.x);
                imageMaps.add(imageMap);
                // Checked only after adding, so the loop stops right after the third image and
                // later images get no entry here.
                if (imageMaps.size() >= 3) {
                    break;
                }
            }
        }
        return imageMaps;
    }

    /**
     * Base preference keys: the content and tag keys get _postId appended when a post id is given,
     * but the title key never does.
     */
    private final String draftKey;
    private final String tagDraftKey;
    private final String titleDraftKey;

    public PostWriteModelImpl() {
        this.draftKey = "studyroom_post_write_draft";
        this.tagDraftKey = "studyroom_post_write_tag_draft";
        this.titleDraftKey = "studyroom_post_write_title_draft";
    }

    @Override
    public String getDraftContent(String postId) {
        if (postId == null) {
            // A null postId uses the unsuffixed key, while postId 42 reads
            // studyroom_post_write_draft_42; a missing draft comes back as the empty string.
            return PrefsUtil.getString(AppContextHolder.getContext(), draftKey, "");
        } else {
            return PrefsUtil.getString(AppContextHolder.getContext(), draftKey + "_" + postId, "");
        }
    }

    @Override
    public List<StudyRoomTag> getDraftTags(String postId) {
        String key;
        if (postId == null) {
            key = tagDraftKey;
        } else {
            key = tagDraftKey + "_" + postId;
        }
        // The default is the JSON of an empty list, so a missing draft is parsed from an empty
        // JSON list.
        String cache = PrefsUtil.getString(AppContextHolder.getContext(), key, Model.toJson(new ArrayList<StudyRoomTag>()));
        return Model.fromJsonToList(cache, StudyRoomTag.class);
    }

    @Override
    public void saveDraftContent(String postId, String content) {
        if (postId == null) {
            // Uses the same key choice as getDraftContent, so a saved draft is read back only with
            // the same postId.
            PrefsUtil.putString(AppContextHolder.getContext(), draftKey, content);
        } else {
            PrefsUtil.putString(AppContextHolder.getContext(), draftKey + "_" + postId, content);
        }
    }

    @Override
    public String getDraftTitle() {
        // The title draft has one key for all posts, so saving for any post overwrites the single
        // stored title.
        return PrefsUtil.getString(AppContextHolder.getContext(), titleDraftKey, "");
    }

    @Override
    public void saveDraftTags(String postId, List<StudyRoomTag> tags) {
        String key;
        if (postId == null) {
            key = tagDraftKey;
        } else {
            key = tagDraftKey + "_" + postId;
        }
        // Stored as one JSON string, which getDraftTags parses back into a list.
        String json = Model.toJson(tags);
        PrefsUtil.putString(AppContextHolder.getContext(), key, json);
    }

    @Override
    public void saveDraftTitle(String title) {
        PrefsUtil.putString(AppContextHolder.getContext(), titleDraftKey, title);
    }

    @Override
    public void clearDraftContent(String postId) {
        // Clearing uses the same keys as saving, so clearing with a different postId leaves the
        // other draft in place.
        if (postId == null) {
            PrefsUtil.remove(AppContextHolder.getContext(), draftKey);
        } else {
            PrefsUtil.remove(AppContextHolder.getContext(), draftKey + "_" + postId);
        }
    }

    @Override
    public void clearDraftTags(String postId) {
        if (postId == null) {
            PrefsUtil.remove(AppContextHolder.getContext(), tagDraftKey);
        } else {
            PrefsUtil.remove(AppContextHolder.getContext(), tagDraftKey + "_" + postId);
        }
    }

    @Override
    public void clearDraftTitle() {
        PrefsUtil.remove(AppContextHolder.getContext(), titleDraftKey);
    }
}
