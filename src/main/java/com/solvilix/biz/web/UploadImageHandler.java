/*
 * Handles an image upload that a web page requests in two steps. handleUpload recognises the
 * upload scheme URL, stores its code, object_id and callback_func query values, and opens a
 * picture picker. Later, uploadImage takes the chosen file path, fetches a media token, uploads
 * the file to OSS, and emits a JavaScript call string that names the callback and passes the
 * uploaded path and URL. The stored uploadParams links the two steps, so uploadImage must run
 * after a successful handleUpload on the same instance. Each new match replaces the stored values.
 */
package com.solvilix.biz.web;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.MediaService;
import com.solvilix.biz.common.model.AliYunOSS;
import com.solvilix.biz.common.model.MediaToken;
import com.solvilix.biz.common.util.OssUploader;
import com.solvilix.biz.common.util.PathUtils;
import com.solvilix.community.activity.PictureListActivity;
import com.solvilix.biz.web.query.QueryParser;

import org.apache.commons.lang.StringEscapeUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Func1;

public class UploadImageHandler {

    /**
     * Group 1 captures the whole query string after the "?".
     */
    private static final Pattern uploadPattern = Pattern.compile("solvilix.native.app://upload/private/image\\?(.+)");
    /**
     * Accepts only a JavaScript identifier or a dotted chain of identifiers, such as
     * "app.upload.done". The callback is pasted into the generated script without escaping, so
     * anything containing quotes or parentheses is rejected.
     */
    private static final Pattern callbackPattern = Pattern.compile("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$");
    private UploadParams uploadParams = null;

    public boolean handleUpload(SnapshotFeedbackActivity activity, String url) {
        Matcher matcher = uploadPattern.matcher(url);
        // find is used, so the scheme may appear anywhere in the URL.
        if (matcher.find()) {
            Map<String, List<String>> params = QueryParser.parse(matcher.group(1));

            String code = firstParam(params, "code");
            String objectId = firstParam(params, "object_id");
            String callback = firstParam(params, "callback_func");
            // All three values are required and the callback must match callbackPattern. Otherwise
            // the method returns false and any earlier uploadParams stays as it was.
            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(objectId) && !TextUtils.isEmpty(callback)
                    && callbackPattern.matcher(callback).matches()) {
                uploadParams = UploadParams.create(code, objectId, callback);
                activity.startActivity(PictureListActivity.createIntent(activity, 4));
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public Observable<String> uploadImage(final String filePath) {
        // If no upload request has been stored, the observable fails at once without any network
        // call.
        if (uploadParams == null) {
            return Observable.error(new RuntimeException("上传图片失败，请重试"));
        }
        // The token is requested with the file's extension. flatMap then performs the upload, and
        // map turns the resulting URI into the callback script.
        return MediaService.getInstance(AppContextHolder.getContext())
                .fetchMediaToken(uploadParams.code, uploadParams.objectId, PathUtils.getExtension(filePath))
                .flatMap(new Func1<MediaToken, Observable<Uri>>() {
                    @Override
                    public Observable<Uri> call(MediaToken token) {
                        // The upload runs synchronously inside flatMap, on whatever scheduler the
                        // subscriber chose. A null URI becomes an error with a user-facing
                        // message.
                        Uri uri = parseUploadedUri(token, filePath);
                        if (uri == null) {
                            return Observable.error(new RuntimeException("上传图片失败，请重试"));
                        } else {
                            return Observable.just(uri);
                        }
                    }
                })
                .map(new Func1<Uri, String>() {
                    @Override
                    public String call(Uri uri) {
                        return "{callback}(\"{name}\",\"{url}\")"
                                .replace("{callback}", uploadParams.callbackFunc)
                                .replace("{name}", StringEscapeUtils.escapeJavaScript(uri.getPath()))
                                .replace("{url}", StringEscapeUtils.escapeJavaScript(uri.toString()));
                    }
                });
    }

    /**
     * Returns null in three cases: the upload throws, the body has no data, or Gson returns null
     * for a null body (reading .data then throws and is caught here).
     */
    private Uri parseUploadedUri(MediaToken token, String filePath) {
        try {
            String body = OssUploader.upload(AppContextHolder.getContext(), token, filePath)
                    .getServerCallbackReturnBody();
            AliYunOSS imageJson = new Gson().fromJson(body, AliYunOSS.class);
            if (imageJson.data != null) {
                return Uri.parse(imageJson.data.url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the key is absent or has no values. Only the first value is used; repeated
     * keys are ignored after that.
     */
    private String firstParam(Map<String, List<String>> params, String key) {
        List<String> list = params.get(key);
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    private static class UploadParams {

        int type;
        String code;
        String objectId;
        String callbackFunc;

        static UploadParams create(String code, String objectId, String callbackFunc) {
            UploadParams params = new UploadParams();
            params.type = 2;
            params.code = code;
            params.objectId = objectId;
            params.callbackFunc = callbackFunc;
            return params;
        }
    }
}
