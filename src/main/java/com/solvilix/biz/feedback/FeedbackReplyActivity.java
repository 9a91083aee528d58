/*
 * Shows the conversation for one feedback item and lets the user reply with text and images. The
 * item arrives as JSON in the intent. onCreate either shows a closed or solved notice, or sets up
 * the reply input, and then loadReplies updates the item's status and fetches its replies
 * together. The replies become a JSON array that is handed to a local HTML page: when the page
 * finishes loading, callConvert calls its convert function, and the page signals that rendering is
 * done by navigating to a custom-scheme URL. Sending uploads any queued images through
 * ImageUploader first; its callbacks lead to submitWithImages, after which the new reply is added
 * to the page locally.
 */
package com.solvilix.biz.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solvilix.CommonWebView;
import com.solvilix.R;
import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizActivity;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.api.service.FeedbackService;
import com.solvilix.biz.common.util.ImageUploader;
import com.solvilix.biz.common.util.TimeAgoUtils;
import com.solvilix.biz.common.util.NightModeUtils;
import com.solvilix.biz.common.util.WebUrlDispatcher;
import com.solvilix.biz.common.model.FeedbackReply;
import com.solvilix.community.activity.PictureListActivity;
import com.solvilix.biz.misc.widget.ReplyInputView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * 反馈内容详情
 */
@SuppressLint("SetJavaScriptEnabled")
public class FeedbackReplyActivity extends BizActivity
    implements ImageUploader.UploadCallback, ReplyInputView.OnInputListener {

    private CommonWebView webView;
    private ReplyInputView replyInput;
    private Data data;
    /**
     * Parses server timestamps with a numeric zone offset; Locale.US keeps parsing independent of
     * the device language.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    private String userId;
    /**
     * Rows handed to the page as JSON. showReplies adds to this list, and appendLocalReply
     * replaces its contents with the single new reply.
     */
    private List<FeedbackReply.Reply> replies = new ArrayList<>();
    /**
     * The last JSON built from replies; callConvert does nothing while this is null or blank.
     */
    private String replyJson;
    /**
     * 是否保存过内容
     */
    private boolean contentSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.biz_activity_feedback_reply);
        String dataJson = getIntent().getStringExtra("data");
        // Everything below reads data, so the "data" extra must be present and valid.
        data = Model.fromJson(dataJson, Data.class);

        userId = UserPreferences.getUser(this).userIdStr;

        webView = (CommonWebView)findViewById(R.id.html);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ReplyWebViewClient());

        // Status 2 shows a closed notice and status 3 a solved notice in the footer instead of the
        // input, so replyInput stays null for those items. onSaveInstanceState and onResume check
        // for that.
        if(data.feedbackStatus == 2) {
            showWarn("已关闭");
        }else if(data.feedbackStatus == 3) {
            showWarn("已解决");
        }else {
            boolean fromState = false;
            String inputContent = null;
            // After recreation, the draft text saved by onSaveInstanceState is restored and the
            // input reloads the images ImageUploader still holds.
            if (savedInstanceState != null) {
                inputContent = savedInstanceState.getString("content");
                fromState = true;
            }
            setupInput(fromState, inputContent);
        }

        if(savedInstanceState == null) {
            // A fresh start clears images left in ImageUploader. On recreation they are kept so
            // the restored draft keeps its pictures.
            ImageUploader.clear();
        }

        loadReplies();
    }

    /**
     * 加载反馈内容
     */
    private void loadReplies(){
        showProgressDialog();
        rx.Observable<FeedbackReply> replyReq = FeedbackService.getInstance(this)
                .getFeedbackReplies(data.feedbackId);
        rx.Observable<JsonElement> updateReq = FeedbackService.getInstance(this)
                .updateFeedbackStatus(data.feedbackId, true);
        // zip waits for both requests and passes on only the replies; the status update's result
        // is discarded. An error in either request reaches onFailure.
        rx.Observable.zip(updateReq, replyReq,
            new rx.functions.Func2<JsonElement, FeedbackReply, FeedbackReply>() {
            @Override
            public FeedbackReply call(JsonElement jsonElement, FeedbackReply feedbackReply) {
                return feedbackReply;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
        .subscribe(new SBRespHandler<FeedbackReply>() {
            @Override
            public void onSuccess(FeedbackReply data) {
                showResult(data);
            }

            @Override
            public void onFailure(RespException error) {
                if(!handleCommonException(error)){
                    showToast(error.getMessage());
                }
            }

            public void showResult(FeedbackReply reply){
                // The dialog is also dismissed later, when the page reports that rendering has
                // finished.
                dismissProgressDialog();
                showReplies(reply);
            }
        });
    }

    private void setupInput(boolean fromState, String inputContent){
        // The input view is built into the footer container, the same container a status notice
        // would use.
        replyInput = new ReplyInputView(this, (ViewGroup) findViewById(R.id.footer));
        replyInput.setHint("回复管理员：");
        replyInput.setListener(this);
        replyInput.showInput();
        if(StringUtils.isNotBlank(inputContent)) {
            replyInput.setContent(inputContent);
        }
        // Only after recreation, so the input shows images ImageUploader kept across the restart.
        if(fromState) {
            replyInput.refreshImages();
        }
    }

    /**
     * 显示警告
     */
    private void showWarn(String content){
        // Inflating with the footer as root attaches the notice layout directly to the footer.
        View warnView = getLayoutInflater().inflate(R.layout.biz_layout_feedback_reply_warn,
                (ViewGroup) findViewById(R.id.footer));
        ((TextView)warnView.findViewById(R.id.reply_warn)).setText(
                String.format(Locale.getDefault(), "该反馈%s，如有问题请新建一条反馈", content));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 32 is the request code onPickImage uses; the picked images are refreshed only when the
        // picker returns result code 34.
        if(requestCode == 32 && resultCode == 34){
            replyInput.refreshImages();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // contentSaved makes onDestroy keep ImageUploader's images for the recreated activity.
        if(replyInput != null){
            String content = replyInput.getContent();
            if(StringUtils.isNotBlank(content)) {
                outState.putString("content", content);
            }
            contentSaved = true;
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            try {
                // The web view is detached from its parent before it is destroyed. Any failure is
                // only logged, so super.onDestroy still runs.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If no state was saved, every image held by ImageUploader is cleared.
        if(!contentSaved) {
            ImageUploader.clearAll();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if(replyInput != null) {
            // The input's current visibility is applied again on resume, through showInput or
            // hideInput.
            if (replyInput.getInputView().getVisibility() == View.VISIBLE) {
                replyInput.showInput();
            } else {
                replyInput.hideInput();
            }
        }
        super.onResume();
    }

    private void showReplies(FeedbackReply reply){
        if(reply.objects != null){
            // The first message from the intent goes to the front, so with 2 server replies the
            // page gets 3 rows. When objects is null, no rows are added, not even that first
            // message.
            reply.objects.add(0, data.firstReplyInfo);
            for(FeedbackReply.ReplyInfo replyInfo: reply.objects) {
                FeedbackReply.Reply r = new FeedbackReply.Reply();
                // A row whose author id equals the signed-in user's id is labelled "我" (me); every
                // other row is labelled "管理员" (admin).
                if(StringUtils.equals(replyInfo.userId, userId)){
                    r.replierName = "我";
                }else{
                    r.replierName = "管理员";
                }
                r.replyTime = formatTime(replyInfo.createdAt);
                r.content = replyInfo.content;
                replies.add(r);
            }
        }
        replyJson = new Gson().toJson(replies);
        // This only loads the page; the rows reach it later, when onPageFinished calls
        // callConvert.
        webView.loadUrl("file:///android_asset/feedback/feedback.html");
    }

    private String formatTime(String time){
        // If parsing fails, the timestamp stays -1 and that value goes to the formatter.
        long timestamp = -1;
        try {
            timestamp = dateFormat.parse(time).getTime();
        }catch (Exception e){
            e.printStackTrace();
        }
        return TimeAgoUtils.formatTimeAgo(timestamp);
    }

    private void callConvert(boolean jump){
        if(StringUtils.isNotBlank(replyJson)) {
            boolean isNight = NightModeUtils.isNightMode();
            // Builds a call such as javascript:convert([...],false,true) carrying the rows, the
            // jump flag and night mode. Each "%" is replaced by "%25" so that percent signs in
            // reply text are not read as URL escapes by loadUrl.
            StringBuilder builder = new StringBuilder("javascript:convert(");
            builder.append(replyJson).append(",");
            builder.append(jump).append(",");
            builder.append(isNight).append(")");
            webView.loadUrl(builder.toString().replace("%", "%25"));
        }
    }

    /**
     * 添加自己提交的反馈内容
     */
    private void appendLocalReply(String content){
        FeedbackReply.Reply reply = new FeedbackReply.Reply();
        reply.content = content;
        reply.replierName = getString(R.string.biz_text_sms_me);
        reply.replyTime = TimeAgoUtils.formatTimeAgoFromDate(new Date());

        // Only the new reply is sent, with jump set to true, so the page receives just this one
        // row.
        replies.clear();
        replies.add(reply);
        replyJson = new Gson().toJson(replies);

        callConvert(true);
    }

    @Override
    public void onSend() {
        // Blank or whitespace-only text is rejected even when images are queued.
        if(StringUtils.isBlank(StringUtils.trim(replyInput.getContent()))){
            showToast(R.string.biz_text_content_empty);
            return;
        }
        // With no queued images the reply is submitted at once; otherwise the images are uploaded
        // first, and onUploaded or onUploadFailed continues the flow.
        if(ImageUploader.isEmpty()){
            submitWithImages(null);
            return;
        }
        showProgressDialog();
        ImageUploader.upload(this);
    }

    public void submitWithImages(final List<String> imgUrls){
        final String text = StringUtils.trim(replyInput.getContent());
        final StringBuilder builder = new StringBuilder(text);
        if(imgUrls != null){
            for(String imgUrl : imgUrls){
                // Each image is added as Markdown after a blank line, with the current time in
                // milliseconds as alt text. For example, text "hi" with one URL becomes "hi", a
                // blank line, then "![<millis>](url)".
                builder.append("\n\n" + "![" + System.currentTimeMillis() + "]" + "(" + imgUrl + ")");
            }
        }
        showProgressDialog();
        FeedbackService.getInstance(this).replyFeedback(data.feedbackId, builder.toString())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        handleReply(data);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (!handleCommonException(error)) {
                            showToast(error.getMessage());
                        }
                    }

                    public void handleReply(JsonElement jsonElement) {
                        // The local row uses the full body, including the image Markdown, so it
                        // matches what was sent.
                        appendLocalReply(builder.toString());
                        replyInput.reset();
                        ImageUploader.reset();
                        dismissProgressDialog();
                        showToast("发送成功");
                    }
                });
    }

    @Override
    public void onPickImage() {
        // Request code 32 is the one onActivityResult checks for.
        startActivityForResult(PictureListActivity.createIntent(this, PictureListActivity.MODE_FEEDBACK), 32);
    }

    @Override
    public void onUploaded(List<String> imgUrls) {
        submitWithImages(imgUrls);
    }

    @Override
    public void onUploadFailed() {
        dismissProgressDialog();
        showToast("上传图片失败");
    }

    private class ReplyWebViewClient extends WebViewClient{

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            callConvert(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The page navigates to this custom-scheme URL when it has finished rendering; only
            // then is the web view made visible.
            if(url.startsWith("shanbayfeedback://renderfinish")){
                dismissProgressDialog();
                view.setVisibility(View.VISIBLE);
            }else if(!WebUrlDispatcher.dispatch(FeedbackReplyActivity.this, url)){
                if (url.startsWith("http://")){
                    try{
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }catch (Exception e){
                        //ignore this exception
                    }
                }
            }
            return true;
        }
    }

    /**
     * Intent payload: createIntent serialises it to JSON and onCreate parses it back.
     */
    public static class Data extends Model {

        @NonNull
        FeedbackReply.ReplyInfo firstReplyInfo;

        String feedbackId;

        /**
         * Values 2 and 3 disable replying in onCreate; any other value shows the input.
         */
        int feedbackStatus;

    }

    public static Intent createIntent(Context context, Data data){
        Intent intent = new Intent(context, FeedbackReplyActivity.class);
        intent.putExtra("data", Model.toJson(data));
        return intent;
    }
}
