package com.solvilix.community.checkin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.solvilix.account.UserCache;
import com.solvilix.app.BaseFragment;
import com.solvilix.community.R;
import com.solvilix.community.activity.CommunityBaseActivity;
import com.solvilix.community.helper.CheckinWebResourceHelper;
import com.solvilix.community.model.Checkin;
import com.solvilix.community.utils.SharedPreferencesUtils;
import com.solvilix.http.APIClient;
import com.solvilix.model.Model;
import com.solvilix.model.User;
import com.solvilix.sns.SocialService;
import com.solvilix.sns.WeixinSharing;
import com.solvilix.util.CheckinUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Needed because onActivityCreated enables JavaScript, which the renderData and updateDiary calls
 * depend on.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CheckedFragment extends BaseFragment<APIClient> {

    // 编辑日记的requestCode
    private static final int REQUEST_CODE_CHECKIN_DIARY = 100;

    // checkin 内容模板
    private static final String USER_AGENT = "SolvilixPackageName/{packageName} SolvilixAppVersion/{version} {rawUserAgent}";
    /**
     * {data} becomes a JSON object literal passed directly as the argument, so it is not quoted.
     * The diary template below wraps its value in single quotes, so that value must be
     * JavaScript-escaped.
     */
    private static final String JS_RENDER_CHECKIN_DATA = "javascript:renderData({data})";
    private static final String JS_RENDER_CHECKIN_DIARY = "javascript:updateDiary('{data}')";
    /**
     * These URLs are never actually loaded; the page navigates to them to signal the native side.
     * SampleWebViewClient matches each one exactly, except the share-bar URL, which is matched as
     * a prefix because it carries a bg query parameter.
     */
    private static final String CHECKIN_URI_INTENT_SHARE_WEIXIN_CHAT = "solvilix.native.app://checkin/share/weixinchat/";
    private static final String CHECKIN_URI_INTENT_SHARE_WEIXIN_MOMENTS = "solvilix.native.app://checkin/share/weixinmoments/";
    private static final String CHECKIN_URI_INTENT_SHARE_WEIBO = "solvilix.native.app://checkin/share/weibo/";
    private static final String CHECKIN_URI_INTENT_RENDER_FINISHED = "solvilix.native.app://checkin/rendered/";
    private static final String CHECKIN_URI_INTENT_EDIT_DIARY = "solvilix.native.app://checkin/note/edit/";
    private static final String CHECKIN_URI_INTENT_AWARD_DETAIL = "solvilix.native.app://checkin/award/detail/";
    private static final String CHECKIN_URI_INTENT_SHOW_BOTTOM_SHARE_BTN = "solvilix.native.app://checkin/share/bar/show";

    /**
     * Set in onAttach. The host must be a CommunityBaseActivity, or the cast there throws.
     */
    private CommunityBaseActivity mActivity;
    private ShareDetailDialogFragment mCheckinDetailDialog;
    /**
     * Parsed from the arguments in onActivityCreated and stays null if the argument is blank.
     * userNote is overwritten after a successful diary edit.
     */
    private Checkin mCheckinInfo;
    private WebView mCheckinWebView;
    private LinearLayout mBottomShareContainer;
    private ImageButton mBottomWeiboBtn;
    private ImageButton mBottomWeixinBtn;
    private LinearLayout mBottomWeixinBtnContainer;

    /**
     * The Checkin travels as JSON in the arguments bundle so that it survives fragment recreation.
     */
    public static CheckedFragment newInstance(Checkin checkin) {
        CheckedFragment fragment = new CheckedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("checkin_info", Model.toJson(checkin));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (CommunityBaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the diary action does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.community_fragment_checked, container, false);
        // Created once per view and reused by showDetailDialog.
        mCheckinDetailDialog = new ShareDetailDialogFragment();
        mCheckinWebView = (WebView) rootView.findViewById(R.id.html);
        mCheckinWebView.setBackgroundColor(getResources().getColor(R.color.common_bg));
        mBottomShareContainer = (LinearLayout) rootView.findViewById(R.id.bottom_container);
        mBottomWeiboBtn = (ImageButton) rootView.findViewById(R.id.share_to_weibo);
        mBottomWeixinBtnContainer = (LinearLayout) rootView.findViewById(R.id.share_to_weixin_container);
        mBottomWeixinBtn = (ImageButton) rootView.findViewById(R.id.share_to_weixin);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.actionbar_checkin, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The diary action does nothing until the check-in data has been parsed.
        if (item.getItemId() == R.id.add_usernote && mCheckinInfo != null) {
            editDiary();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The diary activity must finish with result code 100, the same value as the request code,
        // for the edit to be applied.
        if (requestCode == REQUEST_CODE_CHECKIN_DIARY && resultCode == REQUEST_CODE_CHECKIN_DIARY) {
            String diary = data.getExtras().getString("content");
            if (diary != null && mCheckinInfo != null) {
                // The model is updated first so that later shares and diary edits use the new
                // note. Escaping keeps quotes inside the single-quoted literal; for example, it's
                // becomes it\'s.
                mCheckinInfo.userNote = diary;
                // 日记内容放进 JS 字符串字面量前需转义
                String jScript = JS_RENDER_CHECKIN_DIARY.replace("{data}", StringEscapeUtils.escapeJavaScript(diary));
                mCheckinWebView.loadUrl(jScript);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before the page is loaded so that the page's requests carry the custom agent.
        mCheckinWebView.getSettings().setUserAgentString(buildUserAgent());
        // Enable javascript
        mCheckinWebView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient to launch the intents for specified URL scheme.
        mCheckinWebView.setWebViewClient(new SampleWebViewClient());
        String checkinInfoStr = getArguments().getString("checkin_info");
        if (StringUtils.isNotBlank(checkinInfoStr)) {
            mCheckinInfo = Model.fromJson(checkinInfoStr, Checkin.class);
            String url = CheckinWebResourceHelper.getIndexPage(getActivity());
            if (StringUtils.isBlank(url)) {
                url = "/android_asset/checkin/index.html";
            }
            d("checkin_url:" + url);
            mCheckinWebView.loadUrl("file://" + url);
        }
    }

    /**
     * The caller has already validated the colour. A parse failure is swallowed and the previous
     * background stays.
     */
    private void changeShareBtnBg(String colorBg) {
        try {
            mBottomShareContainer.setBackgroundColor(Color.parseColor(colorBg));
        } catch (Exception e) {
        }
    }

    /**
     * The Weibo button is always wired. The Weixin button is wired and shown only when the Weixin
     * app is installed; otherwise its container is GONE. The bar itself becomes visible last.
     */
    private void showShareBtn() {
        mBottomWeiboBtn.setOnClickListener(mShareBtnClickListener);
        if (WeixinSharing.isWXAppInstalled(mActivity)) {
            mBottomWeixinBtn.setOnClickListener(mShareBtnClickListener);
            mBottomWeixinBtnContainer.setVisibility(View.VISIBLE);
        } else {
            mBottomWeixinBtnContainer.setVisibility(View.GONE);
        }
        mBottomShareContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the object passed to renderData. It relies on mCheckinInfo being non-null, which
     * holds because the page is only loaded after it is parsed. "words" defaults to 0. The keys
     * for reading, sentences, listening, diary and user_name are present only when their source
     * exists.
     */
    private void runJs() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("checkin_days", mCheckinInfo.numCheckinDays);
        data.put("words", 0);
        data.put("has_weibo", true);
        data.put("special_day", CheckinUtils.isSpecialDay(mCheckinInfo.numCheckinDays));
        if (StringUtils.isNotBlank(mCheckinInfo.userNote)) {
            data.put("diary", mCheckinInfo.userNote);
        }
        if (isAttached()) {
            data.put("has_weixin", WeixinSharing.isWXAppInstalled(getActivity()));
            User user = UserCache.user(getActivity());
            if (user != null && StringUtils.isNotBlank(user.nickname)) {
                data.put("user_name", user.nickname);
            }
        }
        int usedTime = 0;
        for (Checkin.Task task : mCheckinInfo.tasks) {
            // The amount done today is numToday minus numLeft; for example, 50 planned with 20
            // left gives 30. Every task's usedTime adds to "time", whatever its name.
            int finishedNum = task.meta.numToday - task.meta.numLeft;
            usedTime += task.meta.usedTime;
            if ("bdc".equals(task.name)) {
                data.put("words", finishedNum);
            } else if ("read".equals(task.name)) {
                data.put("reading", finishedNum);
            } else if ("sentence".equals(task.name)) {
                data.put("sentences", finishedNum);
            } else if ("listen".equals(task.name)) {
                data.put("listening", finishedNum);
            }
        }
        data.put("time", usedTime);
        String dataStr = Model.toJson(data);
        // Produces, for example, javascript:renderData({"checkin_days":5,"words":30,...}).
        String jScript = JS_RENDER_CHECKIN_DATA.replace("{data}", dataStr);
        mCheckinWebView.loadUrl(jScript);
    }

    /**
     * Called from onPageFinished and guarded by the app_comment preference. The positive button
     * opens this app's store listing.
     */
    private void showAppMarketDialog() {
        if (isAttached()) {
            new AlertDialog.Builder(getActivity())
                .setMessage("\n 觉得不错的话，给个好评吧 ^_^ \n")
                .setPositiveButton("去评价", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // The market URI needs an installed store app. If there is none,
                            // startActivity throws and the catch shows a toast instead.
                            String mAppMarketUrl = "market://details?id=" + getActivity().getPackageName();
                            Uri uri = Uri.parse(mAppMarketUrl);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (Exception e) {
                            showToast("抱歉！本地没有安装应用商店，无法评价");
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create()
                .show();
        }
    }

    private String findValueByKeyFromUrl(String key, String url) {
        // A '?' must appear before the key. The lazy group stops at the first '&' after the value,
        // or runs to the end. For example, key bg in ".../share/bar/show?bg=#FF336699&x=1" yields
        // "#FF336699". When there is no match, "" is returned, which fails the caller's colour
        // check.
        Pattern pattern = Pattern.compile("\\?(?:.+&)?" + key + "=(.*?)(?:&.*)?$");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * The bottom Weixin button shares with isContract false, the same as the moments URL.
     */
    private View.OnClickListener mShareBtnClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (v.getId() == mBottomWeixinBtn.getId()) {
                shareToWeixin(false);
            } else if (v.getId() == mBottomWeiboBtn.getId()) {
                shareToWeibo();
            }
        }
    };

    /**
     * Weibo sharing is handed off to SocialService using only the check-in id.
     */
    private void shareToWeibo() {
        if (mCheckinInfo != null && isAttached()) {
            SocialService.shareCheckin(getBaseActivity(), mCheckinInfo.id);
        }
    }

    /**
     * isContract is true from the chat URL and false from the moments URL and the bottom button.
     * The text is the day prefix followed by the user's note, or, with no note, a summary of tasks
     * whose count is above 0. Tasks whose taskNameEn is unrecognised are skipped.
     */
    private void shareToWeixin(boolean isContract) {
        if (mCheckinInfo != null && mCheckinInfo.tasks != null && isAttached()) {
            StringBuilder sb = new StringBuilder("第" + mCheckinInfo.numCheckinDays + "天扇贝打卡:");
            if (StringUtils.isBlank(mCheckinInfo.userNote)) {
                sb.append("我今天完成了");
                for (Checkin.Task task : mCheckinInfo.tasks) {
                    int num = task.meta.numToday - task.meta.numLeft;
                    if (num > 0) {
                        if (task.taskNameEn.equals("Vocabulary")) {
                            sb.append(num + "个单词,");
                        } else if (task.taskNameEn.equals("Listen")) {
                            sb.append(num + "篇听力,");
                        } else if (task.taskNameEn.equals("Reading")) {
                            sb.append(num + "篇阅读,");
                        } else if (task.taskNameEn.equals("Sentence")) {
                            sb.append(num + "个句子,");
                        }
                    }
                }
                // For example, Vocabulary 30 and Reading 2 give "我今天完成了30个单词,2篇阅读。". If no task
                // counted, the text ends in "了" and is left unchanged.
                if (sb.charAt(sb.length() - 1) == ',') {
                    sb.replace(sb.length() - 1, sb.length(), "。");
                }
            } else {
                sb.append(mCheckinInfo.userNote);
            }
            WeixinSharing.getInstance().checkinShare(
                getActivity(),
                sb.toString(),
                getResources().getString(R.string.share_weixin_description),
                mCheckinInfo.shareUrl,
                mCheckinInfo.id,
                isContract);
        }
    }

    /**
     * The current note is passed so the editor starts from it. The result returns in
     * onActivityResult under REQUEST_CODE_CHECKIN_DIARY.
     */
    private void editDiary() {
        if (mCheckinInfo != null && isAttached()) {
            startActivityForResult(
                CheckinDiaryActivity.createIntent(getActivity(), mCheckinInfo.id, mCheckinInfo.userNote),
                REQUEST_CODE_CHECKIN_DIARY);
        }
    }

    private void showDetailDialog() {
        if (isAttached()) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // The isAdded check stops a repeated award signal from showing the same dialog
            // instance while it is already shown.
            if (mCheckinDetailDialog != null && !mCheckinDetailDialog.isAdded()) {
                mCheckinDetailDialog.show(ft, "dialog");
            }
        }
    }

    /**
     * Falls back to the WebView's default agent if the package info lookup fails. For example,
     * versionCode 42 gives "SolvilixPackageName/<package> SolvilixAppVersion/42 <default agent>".
     */
    private String buildUserAgent() {
        String rawUserAgent = mCheckinWebView.getSettings().getUserAgentString();
        String agent = rawUserAgent;
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            agent = StringUtils.replace(USER_AGENT, "{packageName}", info.packageName);
            agent = StringUtils.replace(agent, "{version}", info.versionCode + "");
            agent = StringUtils.replace(agent, "{rawUserAgent}", rawUserAgent);
        } catch (Exception e) {
            // Ignore
        }
        d("user agent:" + agent);
        return agent;
    }

    /**
     * Dispatches the page's signal URLs to native actions.
     */
    private class SampleWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs on every finished load, pushing the data each time.
            runJs();
            if (isAttached()) {
                Context ctx = getActivity().getApplicationContext();
                // The flag is saved before the dialog is shown, so the rating prompt appears at
                // most once, however it is dismissed.
                if (!SharedPreferencesUtils.get(ctx, "app_comment", false)) {
                    SharedPreferencesUtils.save(ctx, "app_comment", true);
                    showAppMarketDialog();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns true for every URL, so the WebView never navigates by itself. The
            // render-finished URL and unknown URLs are consumed without any action.
            if (!StringUtils.equals(CHECKIN_URI_INTENT_RENDER_FINISHED, url)) {
                if (StringUtils.equals(CHECKIN_URI_INTENT_AWARD_DETAIL, url)) {
                    showDetailDialog();
                } else if (StringUtils.equals(CHECKIN_URI_INTENT_SHARE_WEIBO, url)) {
                    shareToWeibo();
                } else if (StringUtils.equals(CHECKIN_URI_INTENT_SHARE_WEIXIN_CHAT, url)) {
                    shareToWeixin(true);
                } else if (StringUtils.equals(CHECKIN_URI_INTENT_SHARE_WEIXIN_MOMENTS, url)) {
                    shareToWeixin(false);
                } else if (StringUtils.equals(CHECKIN_URI_INTENT_EDIT_DIARY, url)) {
                    if (mCheckinInfo != null) {
                        editDiary();
                    }
                } else if (StringUtils.startsWith(url, CHECKIN_URI_INTENT_SHOW_BOTTOM_SHARE_BTN)) {
                    String valueBg = findValueByKeyFromUrl("bg", url);
                    // Only #AARRGGBB with exactly 8 hex digits is accepted. Any other value keeps
                    // the current background, but the bar is still shown.
                    if (Pattern.matches("^#[0-9a-fA-F]{8}$", valueBg)) {
                        changeShareBtnBg(valueBg);
                    }
                    showShareBtn();
                }
            }
            return true;
        }
    }
}
