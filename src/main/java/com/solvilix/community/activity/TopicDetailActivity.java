/*
 * Shows one forum thread as HTML in a WebView, loading posts page by page from the client and
 * rendering them by calling a JavaScript convert function inside a bundled asset page. A fetch
 * stores the decoded page in postData, and layout either loads the asset (page 1, rendered once
 * onPageFinished fires) or appends through runJs. The page reports back by navigating to
 * custom-scheme URLs, which shouldOverrideUrlLoading intercepts to mark rendering done or to route
 * taps to the edit, reply, author and team handlers. More pages load on scroll-to-bottom in normal
 * order or on pull-to-refresh in reverse order, gated by isLoading and loadFinish. Replies posted
 * here are shown at once and their ids kept so later pages skip them.
 */
package com.solvilix.community.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.account.UserCache;
import com.solvilix.community.R;
import com.solvilix.community.helper.GroupRouteController;
import com.solvilix.community.model.TopicDetail;
import com.solvilix.community.widget.CustomScrollView;
import com.solvilix.biz.forum.activity.EditReplyActivity;
import com.solvilix.community.widget.Pull2RefreshView;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.sns.SocialService;
import com.solvilix.sns.WeixinSharing;
import com.solvilix.util.Misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

@SuppressLint("SetJavaScriptEnabled")
public class TopicDetailActivity extends CommunityBaseActivity implements CustomScrollView.ScrollViewListener,
        Pull2RefreshView.RefreshListener {

    /**
     * Hosts the asset page; all rendering goes through loadUrl, either of the asset file or of a
     * javascript: URL.
     */
    private WebView webView;
    /**
     * JSON handed to the next runJs call: only the latest fetched page, only a newly posted reply,
     * or the whole list after an edit.
     */
    private String postData;
    /**
     * Every post received so far, in display order; the tap handlers look posts up here by id.
     */
    private List<TopicDetail> topicDetails = new ArrayList<>();
    private long threadId;
    private boolean loadFinish = false;
    /**
     * Starts true so no scroll or refresh triggers a second request before the first page has
     * rendered; loadComeplete clears it.
     */
    private boolean isLoading = true;
    private Pull2RefreshView pull2RefreshView;
    /**
     * Read from the "reverse" extra; decides whether paging is driven by pull-to-refresh or by
     * scrolling to the bottom, and whether new pages are prepended.
     */
    private boolean topicReverseOrder = false;
    private long userId;
    /**
     * Last page number requested; incremented before each request and decremented on failure so a
     * retry asks for the same page.
     */
    private int page = 0;
    private LinearLayout loadMoreLayout;
    /**
     * Post count reported by the server; 0 until the first response arrives.
     */
    private int total = 0;
    /**
     * Posts received so far, counted before duplicates are removed so it can be compared with
     * total.
     */
    private int curCnt = 0;
    private String COMMUNITY_URI_INTENT_PREFIXE = "examplecommunity://www.forum.example";
    private String COMMUNITY_RENDER_FINISH = "examplecommunity://renderfinish";
    /**
     * These path patterns are searched with find() after the custom prefix is stripped, and group
     * 1 is always the numeric id.
     */
    private Pattern COMMUNITY_URI_INTENT_AUTHOR = Pattern.compile("/author/post/([0-9]+)/");
    private Pattern COMMUNITY_URI_INTENT_REPLAY = Pattern.compile("/post/([0-9]+)/reply/");
    private Pattern COMMUNITY_URI_INTENT_REPLY_AUTHOR = Pattern.compile("/post_to/post/([0-9]+)/");
    private Pattern COMMUNITY_URI_INTENT_EDIT = Pattern.compile("/post/([0-9]+)/edit/");
    private Pattern COMMUNITY_URI_INTENT_TEAM_INFO = Pattern.compile("/team/detail/([0-9]+)/");
    /**
     * Full forum links; group 1 is the optional scheme, so the id is in group 2.
     */
    private Pattern COMMUNITY_URI_INTENT_TEAM = Pattern.compile("(http://)?www.forum.example/team/detail/([0-9]+)/");
    private Pattern COMMUNITY_URI_INTENT_TOPIC = Pattern.compile("(http://)?www.forum.example/forum/thread/([0-9]+)/");
    private RelativeLayout replyFrame;
    private EditText replyContent;

    private static final int REQUEST_CODE_EDIT_REPLY = 1;
    /**
     * Ids of replies posted from this screen and already shown, removed from later fetched pages
     * so they are not rendered twice.
     */
    private Set<Long> backPostIds = new HashSet<>();
    private String replyHeader = "";
    /**
     * Unsent reply drafts keyed by the post being replied to, so switching targets keeps each
     * draft.
     */
    private Map<Long, String> mBackPostContents = new HashMap<>();
    /**
     * Post the reply box currently targets; -1 until the first reply tap.
     */
    private long replyPostId = -1;

    private String topicShareContent;
    private String topicShareUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_topic_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        // Pull-to-refresh is enabled only in reverse order, since there new pages come from the
        // top.
        topicReverseOrder = getIntent().getBooleanExtra("reverse", false);
        pull2RefreshView = (Pull2RefreshView) findViewById(R.id.refresh_root);
        pull2RefreshView.setRefreshListener(this);
        pull2RefreshView.setRefreshEnabled(topicReverseOrder);
        CustomScrollView scrollView = (CustomScrollView) findViewById(R.id.scroll);
        scrollView.setScrollViewListener(this);
        loadMoreLayout = (LinearLayout)findViewById(R.id.item_load_more);

        replyFrame = (RelativeLayout)findViewById(R.id.reply_frame);
        replyContent = (EditText) findViewById(R.id.reply_content);
        // -1 if the extra is missing; still passed to the request as is.
        threadId = getIntent().getLongExtra("threadId", -1);
        userId = UserCache.userId(this);
        webView = (WebView)findViewById(R.id.html);
        webView.setBackgroundColor(getResources().getColor(R.color.common_bg));
        webView.getSettings().setJavaScriptEnabled(true);
        // The client both triggers the first render when the asset finishes loading and intercepts
        // every link the page opens.
        webView.setWebViewClient(new SampleWebViewClient());
        fetchTopicDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_topic_detail,menu);
        // Both WeChat entries are hidden when the app is not installed.
        if (!WeixinSharing.isWXAppInstalled(this)) {
            menu.findItem(R.id.share_weixin).setVisible(false);
            menu.findItem(R.id.share_contract).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.share_weibo) {
            weiboShare();
        } else if (item.getItemId() == R.id.share_weixin) {
            weixinShare(false);
        } else if (item.getItemId() == R.id.share_contract) {
            weixinShare(true);
        } else if (item.getItemId() == R.id.copy_link) {
            copyUrl();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The edit screen returns result code 1 with the new body in "result" and the post id in
        // "id".
        if (requestCode == REQUEST_CODE_EDIT_REPLY && resultCode == 1){
            String content = data.getStringExtra("result");
            long postId = data.getLongExtra("id",-1);
            for(TopicDetail td:topicDetails){
                if (td.id == postId){
                    td.body = content;
                    break;
                }
            }
            // The whole list is serialized and rendered with append false, so the page is redrawn
            // with the edited body.
            postData = new Gson().toJson(topicDetails);
            runJs(false, isTopicInReverseOrder());
        }
    }

    private void weixinShare(boolean isFrd) {
        // Share URL and title come from the first loaded post, so until a page has arrived the
        // user only gets a "please wait" toast.
        if (StringUtils.isBlank(topicShareUrl) || StringUtils.isBlank(topicShareContent)) {
            showToast("正在加载帖子，请稍后");
        } else {
            WeixinSharing weixin = WeixinSharing.getInstance();
            String content = "示例社区：" + topicShareContent;
            weixin.share(this, content, content, topicShareUrl, isFrd);
        }
    }

    private void weiboShare() {
        if (StringUtils.isBlank(topicShareUrl) || StringUtils.isBlank(topicShareContent)) {
            showToast("正在加载帖子，请稍后");
        } else {
            String content = "#示例社区# " + topicShareContent;
            SocialService.share(this, content, topicShareUrl);
        }
    }

    @SuppressLint("NewApi")
    private void copyUrl() {
        if (StringUtils.isBlank(topicShareUrl)) {
            showToast("正在加载帖子，请稍后");
        } else {
            // Newer platforms use the content clipboard, older ones the deprecated text clipboard;
            // the URL is trimmed either way.
            if (Build.VERSION.SDK_INT > 11) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("text", topicShareUrl.trim()));
            } else {
                @SuppressWarnings("deprecation")
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(topicShareUrl.trim());
            }
            showToast("链接已复制到剪贴板!");
        }
    }

    private void fetchTopicDetail() {
        // The total != 0 check lets the first request go out even though curCnt and total both
        // start at 0. Example: with total 45, once curCnt reaches 45 another call only ends
        // loading and shows a toast.
        if(total != 0 && curCnt >= total) {
            loadingFinish();
            showToast(R.string.no_more_data);
        } else {
            getClient().listTopicDetail(this, threadId, ++page, isTopicInReverseOrder(),
                    new DataResponseHandler() {
                        @Override
                        public void onSuccess(int status, JsonElement element) {
                            JsonObject jsonObj = element.getAsJsonObject();
                            total = jsonObj.get("total").getAsInt();
                            // total and curCnt are updated before filtering so the end-of-thread
                            // check still matches the server count.
                            List<TopicDetail> tmpData = TopicDetail.createList(jsonObj.get("posts"), TopicDetail.class);
                            curCnt += tmpData.size();
                            if(tmpData.size() > 0) {
                                // Any non-empty page refreshes the share data from its first
                                // post's thread.
                                topicShareUrl = tmpData.get(0).thread.shareUrl;
                                topicShareContent = tmpData.get(0).thread.title;
                                // skip posts already shown after being replied locally
                                Iterator<TopicDetail> iter = tmpData.iterator();
                                while(iter.hasNext()) {
                                    TopicDetail td = iter.next();
                                    if(backPostIds.contains(td.id)) {
                                        iter.remove();
                                    }
                                }
                                if(tmpData.size() > 0) {
                                    // In reverse order a new page arrives through pull-to-refresh
                                    // at the top, so it goes before the posts already held.
                                    if(isTopicInReverseOrder()) {
                                        topicDetails.addAll(0, tmpData);
                                    } else {
                                        topicDetails.addAll(tmpData);
                                    }
                                }
                                // Only the new page is serialized; layout then appends it, or on
                                // page 1 loads the template, which renders it when loaded.
                                postData = new Gson().toJson(tmpData);
                                layout(page);
                            }
                            if(curCnt >= total) {
                                loadingFinish();
                            }
                        }

                        @Override
                        public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                            // Undoes the pre-increment so the next attempt requests the same page,
                            // and clears isLoading so another attempt can start.
                            page--;
                            loadComeplete();
                            handleCommonException(e);
                        }
                    });
        }
    }

    private boolean isTopicInReverseOrder() {
        return topicReverseOrder;
    }

    /**
     * Stops all further paging: handlers check loadFinish, the footer is removed and
     * pull-to-refresh is disabled.
     */
    private void loadingFinish() {
        loadFinish = true;
        loadMoreLayout.setVisibility(View.GONE);
        pull2RefreshView.setRefreshEnabled(false);
    }

    /**
     * Called once the page reports rendering done, or on failure. INVISIBLE keeps the footer's
     * space, unlike GONE in loadingFinish.
     */
    private void loadComeplete(){
        isLoading = false;
        loadMoreLayout.setVisibility(View.INVISIBLE);
        pull2RefreshView.finishRefresh();
        webView.setVisibility(View.VISIBLE);
    }

    private void layout(int page) {
        // The first page loads the template; convert can only be called after it has loaded, which
        // onPageFinished handles.
        if(page == 1) {
            webView.loadUrl("file:///android_asset/community/thread.html");
        } else {
            runJs(true, isTopicInReverseOrder());
        }
    }

    /**
     * Builds a call such as javascript:convert([...],true,42,false), passing the posts, whether to
     * append, the viewer's id and the order.
     */
    private void runJs(boolean append, boolean reverse) {
        StringBuilder javascript = new StringBuilder("javascript:convert(");
        javascript.append(postData).append(",");
        javascript.append(append).append(",");
        javascript.append(userId).append(",");
        javascript.append(reverse).append(")");
        // loadUrl percent-decodes javascript: URLs, so a literal % in post text is escaped as %25
        // to arrive unchanged.
        webView.loadUrl(javascript.toString().replace("%", "%25"));
    }

    /**
     * Patterns are tried in a fixed order and the first match wins; a URL matching none is
     * ignored.
     */
    private void dispatch(String url){
        Matcher matcher = COMMUNITY_URI_INTENT_EDIT.matcher(url);
        long postId;
        if (matcher.find()){
            postId = Long.valueOf(matcher.group(1));
            onCallEdit(postId);
        }else{
            matcher = COMMUNITY_URI_INTENT_REPLAY.matcher(url);
            if (matcher.find()) {
                postId = Long.valueOf(matcher.group(1));
                onCallReply(postId);
            } else {
                matcher = COMMUNITY_URI_INTENT_TEAM_INFO.matcher(url);
                if (matcher.find()) {
                    long teamId = Long.valueOf(matcher.group(1));
                    onCallTeam(teamId);
                } else {
                    matcher = COMMUNITY_URI_INTENT_AUTHOR.matcher(url);
                    if (matcher.find()) {
                        postId = Long.valueOf(matcher.group(1));
                        onCallAuthor(postId);
                    } else {
                        matcher = COMMUNITY_URI_INTENT_REPLY_AUTHOR.matcher(url);
                        if (matcher.find()) {
                            postId = Long.valueOf(matcher.group(1));
                            onCallReplyAuthor(postId);
                        }
                    }
                }
            }
        }
    }

    protected void onCallEdit(long postId) {
        // Stays null when the post is not loaded; the edit screen receives it as is and returns
        // through onActivityResult.
        String content = null;
        for(TopicDetail td : topicDetails) {
            if(td.id == postId) {
                content = td.body;
                break;
            }
        }
        Intent intent = EditReplyActivity.createIntent(this, postId, content);
        startActivityForResult(intent, REQUEST_CODE_EDIT_REPLY);
    }

    private void showReplyContainer() {
        replyFrame.setVisibility(View.VISIBLE);
        Misc.forceShowSoftKeyboard(this, replyFrame);
        replyContent.requestFocus();
    }

    private void hideReplyContainer() {
        replyFrame.setVisibility(View.GONE);
    }

    /**
     * Only a post found in topicDetails updates the hint and draft; otherwise the box opens with
     * its current target.
     */
    protected void onCallReply(long postId) {
        d("onCallReply");
        showReplyContainer();
        for(TopicDetail td : topicDetails) {
            if(td.id != postId) {
                continue;
            } else {
                replyContent.setHint("回复 " + td.author.nickname + ":");
                // Swapping targets stores the current draft and restores the other one. Example:
                // typing "hi" for post 7 then tapping reply on post 9 saves "hi" under 7, restores
                // post 9's draft (none, so the field is emptied) and sets the target to 9. The
                // first swap stores under -1.
                if (replyPostId != postId) {
                    String curContent = StringUtils.trim(replyContent.getText().toString());
                    mBackPostContents.put(replyPostId, curContent);
                    String oriContent = mBackPostContents.get(postId);
                    replyContent.setText(oriContent);
                    if(oriContent != null) {
                        replyContent.setSelection(oriContent.length());
                    }
                    replyPostId = postId;
                }
                break;
            }
        }
    }

    protected void onCallAuthor(long postId) {
        for(TopicDetail td : topicDetails) {
            if (td.id == postId) {
                startActivity(UserProfileActivity.createIntent(this, td.author.avatar, td.author.nickname, td.author.username, td.author.id));
                break;
            }
        }
    }

    private void onCallReplyAuthor(long postId) {
        for(TopicDetail td : topicDetails) {
            if (td.id == postId) {
                // Opens the profile of the user this post replied to, from post_to rather than
                // author.
                startActivity(UserProfileActivity.createIntent(this, td.post_to.avatar, td.post_to.nickname,
                        td.post_to.username, td.post_to.id));
                break;
            }
        }
    }

    protected void onCallTeam(long teamId) {
        for(TopicDetail td : topicDetails) {
            // Routes only when a loaded post carries that team.
            if(td.team != null && td.team.id == teamId) {
                GroupRouteController.route(this, td.team.id);
                break;
            }
        }
    }

    protected void onCallUser(long id) {
        Log.d("", "onCallUser");
    }

    /**
     * Clicked from the layout; posts the trimmed text to replyPostId, and blank text only shows a
     * toast.
     */
    public void reply(View view){
        String content = StringUtils.trim(replyContent.getText().toString());
        if(StringUtils.isBlank(content)){
            showToast(R.string.reply_empty);
        }else{
            Misc.forceHideSoftKeyboard(this, replyFrame);
            hideReplyContainer();
            showProgressDialog();
            mClient.replyOther(this, replyPostId, content, replyHeader,
                    new ModelResponseHandler<TopicDetail>(TopicDetail.class){
                @Override
                public void onSuccess(int status, TopicDetail topicDetail) {
                    // The new reply goes to the end of the list and is appended to the page with
                    // reverse false, whatever the thread order.
                    topicDetails.add(topicDetail);
                    ArrayList<TopicDetail> tmpList = new ArrayList<>();
                    tmpList.add(topicDetail);
                    // Remembered so the same post is dropped if a later fetched page also contains
                    // it.
                    backPostIds.add(topicDetail.id);
                    postData = new Gson().toJson(tmpList);
                    runJs(true, false);
                    replyContent.setText(StringUtils.EMPTY);
                    // Drops the draft for the post just answered; replyPostId is left as is.
                    mBackPostContents.remove(replyPostId);
                    showToast(R.string.reply_success);
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                    if(!handleCommonException(e)) {
                        // When the common handler does not take the error, status 1 or 401 shows
                        // the server's message and other codes a generic failure toast.
                        if (e.getStatusCode() == 1 || e.getStatusCode() == 401) {
                            showToast(e.getMessage());
                        } else {
                            showToast(R.string.reply_fail);
                        }
                    }
                }
            });
        }
    }

    /**
     * Defaults to normal order; the extras set here are the ones onCreate reads.
     */
    public static Intent createIntent(Context context, long threadId, String title) {
        return createIntent(context, threadId, title, false);
    }

    public static Intent createIntent(Context context, long threadId, String title, boolean reverse) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("threadId", threadId);
        intent.putExtra("title", title);
        intent.putExtra("reverse", reverse);
        return intent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the reply box is open, a press outside its window rectangle hides the keyboard;
        // the box closes only if the text is empty, so a draft stays visible. The event is always
        // passed on to super.
        if(replyFrame.getVisibility() == View.VISIBLE) {
            float x = ev.getX();
            float y = ev.getY();
            if(ev.getAction() == MotionEvent.ACTION_DOWN){
                int[] location = new int[]{0, 0};
                replyFrame.getLocationInWindow(location);
                int left = location[0], top = location[1];
                int bottom = top + replyFrame.getHeight(), right = left + replyFrame.getWidth();
                if(!(x > left && x < right && y > top && y < bottom)) {
                    Misc.forceHideSoftKeyboard(this, replyFrame);
                    if(replyContent != null
                            && replyContent.getText().toString().equals("")) {
                        hideReplyContainer();
                    }
                }
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    private class SampleWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Fires when the asset page has loaded, rendering the first page held in postData.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            runJs(false, isTopicInReverseOrder());
        }

        /**
         * Returns true for every URL, so the WebView never navigates by itself: custom-scheme
         * links are dispatched, the render-finish signal ends loading, forum team and thread links
         * open native screens, other http(s) links go to an outside app, and anything else is
         * dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(COMMUNITY_URI_INTENT_PREFIXE)){
                dispatch(url.substring(COMMUNITY_URI_INTENT_PREFIXE.length()));
            }else if (url.startsWith(COMMUNITY_RENDER_FINISH)){
                loadComeplete();
            }else{
                Matcher matcher = COMMUNITY_URI_INTENT_TEAM.matcher(url);
                if (matcher.find()){
                    long teamId  = Long.valueOf(matcher.group(2));
                    GroupRouteController.route(TopicDetailActivity.this,teamId);
                }else{
                    matcher = COMMUNITY_URI_INTENT_TOPIC.matcher(url);
                    if (matcher.find()){
                        long threadId  = Long.valueOf(matcher.group(2));
                        // A linked thread opens in a new instance of this screen with an empty
                        // title and normal order.
                        startActivity(TopicDetailActivity.createIntent(TopicDetailActivity.this, threadId, ""));
                    }else if (url.startsWith("http://") || url.startsWith("https://")){
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return true;
        }
    }

    @Override
    public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
        if(!isTopicInReverseOrder() && diff == 0 && !loadFinish && !isLoading) {
            isLoading = true;
            loadMoreLayout.setVisibility(View.VISIBLE);
            fetchTopicDetail();
        }
    }

    @Override
    public void onRefresh(Pull2RefreshView view) {
        if(!loadFinish && !isLoading) {
            isLoading = true;
            fetchTopicDetail();
        }
    }
}
