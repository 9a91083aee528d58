/*
 * Tests SolvilixWebPageActivity under Robolectric against one stub server shared by the whole
 * class, started once before all tests and stopped after them. Before each test, cookies are
 * cleared and a jpg MIME type is registered. Each test reaches the page's WebViewClient and JS
 * bridge through ShadowWebView and calls them as a WebView would: shouldOverrideUrlLoading for
 * tapped links, and onPageFinished followed by the bridge's share callbacks, which are filled from
 * the page's HTML fetched with a plain GET. Results are then read back from shadows: started
 * activities, toasts, the clipboard, the popup menu and the last URL the WebView loaded.
 */
package com.solvilix.biz.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import com.solvilix.R;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.api.service.TrackService;
import com.solvilix.biz.common.cview.webview.X5ProgressBarWebView;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.UriEvent;
import com.solvilix.biz.sns.WeiboAuthActivity;
import com.solvilix.biz.sns.WeiboWebShareActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestHttp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-app web page (biz.web.SolvilixWebPageActivity) on a page of the stub server. A Robolectric
 * WebView runs no JavaScript, so the test plays the browser: it fetches the page the screen loads
 * and answers the share-info scripts through the page's JS bridge (jsobject) with what the page's
 * title and meta tags hold, as the scripts would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneInetAddresses.class)
public class SolvilixWebPageTest {

    /**
     * One server serves the whole class, so server-side changes such as a login or an upload's
     * stats stay for later tests; setUp clears only the cookies.
     */
    private static StubServer server;
    private Context app;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new StubServer(Store.load()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Points the app's clients at the shared server before each test builds its activity.
        AppDriver.useServer(server.baseUrl());
        PersistentCookieStore.getInstance(app).removeAll();
        // A phone's MIME map knows jpg; Robolectric's starts empty (the upload names its type from it).
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
    }

    private String pageUrl() {
        return server.baseUrl() + "web/pages/reading-week/";
    }

    private SolvilixWebPageActivity open(String url) {
        // setup() takes the activity through create, start and resume, so the page load has been
        // requested by the time it is returned.
        return Robolectric.buildActivity(SolvilixWebPageActivity.class,
                SolvilixWebPageActivity.createIntent(app, url)).setup().get();
    }

    /**
     * A plain GET outside the app; getInputStream throws IOException on an error status, which
     * fails the test.
     */
    private static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        return TestHttp.read(c.getInputStream());
    }

    /**
     * Matches only the exact form with name before content and no self-closing slash. Only &amp;
     * is unescaped, and a missing tag gives an empty string.
     */
    private static String meta(String html, String name) {
        Matcher m = Pattern.compile("<meta name=\"" + name + "\" content=\"([^\"]*)\">").matcher(html);
        return m.find() ? m.group(1).replace("&amp;", "&") : "";
    }

    /** Finishes loading the page in the screen: the WebViewClient hears of it and its scripts are answered. */
    private void finishLoading(SolvilixWebPageActivity activity, String url) throws IOException {
        X5ProgressBarWebView webView = (X5ProgressBarWebView) activity.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(webView);
        // Finishing the load makes the client load a javascript: URL whose prefix names
        // fetchShareChannels, which the assert requires.
        shadow.getWebViewClient().onPageFinished(webView, url);
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:window.jsobject.fetchShareChannels"));
        String html = get(url);
        Matcher title = Pattern.compile("<title>([^<]*)</title>").matcher(html);
        // The bridge registered under "jsobject" gets title, description, share link and channels
        // in that order, each empty when the page lacks it.
        ShareHelper.JSObject bridge = (ShareHelper.JSObject) shadow.getJavascriptInterface("jsobject");
        bridge.fetchShareTitle(title.find() ? title.group(1) : "");
        bridge.fetchShareDesc(meta(html, "description"));
        bridge.fetchShareUrl(meta(html, "share_url"));
        bridge.fetchShareChannels(meta(html, "share_channels"));
        // Idling the main looper runs any work the bridge posted to the UI thread before the
        // caller looks at the toolbar.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PopupMenu openShareMenu(SolvilixWebPageActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        MenuItem share = toolbar.getMenu().findItem(R.id.action_share);
        assertTrue("share action shown once the page names its channels", share.isVisible());
        // Selecting the share item opens a PopupMenu, which the shadow reports as the latest one.
        activity.onOptionsItemSelected(share);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        return popup;
    }

    /**
     * Finds an item by its title and calls the popup's click listener directly, since nothing taps
     * a Robolectric popup. contentEquals compares the String with the item's CharSequence title.
     */
    private static void click(PopupMenu popup, String title) {
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void sharesThePageThroughItsMetaTags() throws IOException {
        SolvilixWebPageActivity activity = open(pageUrl());
        X5ProgressBarWebView webView = (X5ProgressBarWebView) activity.findViewById(R.id.web_view);
        // The first load is the page address itself.
        assertEquals(pageUrl(), shadowOf(webView).getLastLoadedUrl());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Before the page's channels arrive, the share action stays hidden.
        assertFalse(toolbar.getMenu().findItem(R.id.action_share).isVisible());

        finishLoading(activity, pageUrl());
        PopupMenu popup = openShareMenu(activity);
        Menu menu = popup.getMenu();
        // Five items come from the page's share_channels meta, with Weibo first and copy-link
        // last.
        assertEquals(5, menu.size());
        assertEquals("新浪微博", menu.getItem(0).getTitle().toString());
        assertEquals("复制链接", menu.getItem(4).getTitle().toString());

        // Copy link: the page's address goes to the clipboard.
        click(popup, "复制链接");
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(pageUrl(), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制到剪贴板!", ShadowToast.getTextOfLatestToast());

        // Weibo: no Weibo app, so Weibo's web share page, with the page's title and share link.
        click(popup, "新浪微博");
        Intent weibo = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeiboWebShareActivity.class.getName(), weibo.getComponent().getClassName());
        // The page's share link goes in the post's text.
        assertEquals("https://www.app.example/web/pages/reading-week/", weibo.getStringExtra("summary"));
        assertEquals("阅读周活动", weibo.getStringExtra("title"));

        // Qzone: no QQ app.
        click(popup, "QQ空间");
        assertEquals("请安装最新版QQ", ShadowToast.getTextOfLatestToast());

        // WeChat: no WeChat app, nothing is sent and nothing breaks.
        click(popup, "微信好友");
        click(popup, "微信朋友圈");
        // After both WeChat items no activity has been started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void routesNativeLinksAndLoadsTheRest() {
        SolvilixWebPageActivity activity = open(pageUrl());
        X5ProgressBarWebView webView = (X5ProgressBarWebView) activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A market link is handled natively and started as ACTION_VIEW with the same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.solvilix.words"));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.solvilix.words", market.getDataString());

        // A sibling app that is not installed: its store page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "solvilix.native.app://news/"));
        // The sibling app's scheme is turned into its store page because the app is not installed.
        assertEquals("market://details?id=com.solvilix.news", shadowOf(activity).getNextStartedActivity().getDataString());

        // A plain link of the site stays in the page.
        assertFalse(client.shouldOverrideUrlLoading(webView, server.baseUrl() + "web/pages/rules/"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Weibo log-in asked for by the page: the stand-in SDK approves, the site log-in screen opens.
        String redirect = server.baseUrl() + "web/pages/rules/";
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "studyapp.native.app://oauth/weibo/?redirect_url=" + URLEncoder.encode(redirect)));
        Intent auth = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeiboAuthActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("wb-token-10001", auth.getStringExtra("token"));

        // WeChat log-in: the request goes to WeChat, whose answer comes back through the app's WXEntryActivity.
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "studyapp.native.app://oauth/wechat/?redirect_url=" + URLEncoder.encode(redirect)));
        Intent wechat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.solvilix.reader.wxapi.WXEntryActivity", wechat.getComponent().getClassName());
    }

    @Test
    public void trackingLinkLeadsToItsTarget() {
        // Blocks on the first emission, which must be the rules page that the tracking link points
        // to.
        String target = TrackService.getInstance(app).track(server.baseUrl() + "track/weekrules/").toBlocking().first();
        assertEquals(server.baseUrl() + "web/pages/rules/", target);
    }

    private void login(String username, String password) throws IOException {
        // Logs in by posting the form to the server, so the upload below is made as alice.
        AppDriver.logInByPost(server.baseUrl(), username, password);
    }

    @Test
    public void uploadsThePictureThePageAsksFor() throws Exception {
        login("alice", "alice123");
        SolvilixWebPageActivity activity = open(pageUrl());
        X5ProgressBarWebView webView = (X5ProgressBarWebView) activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The upload link is handled natively and opens a picker, whose mode extra must be 4.
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "solvilix.native.app://upload/private/image?code=campaign_photo&object_id=7&callback_func=page.onUpload"));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(4, picker.getIntExtra("mode", 0));

        // A callback that is not a plain function name is refused.
        assertFalse(client.shouldOverrideUrlLoading(webView,
                "solvilix.native.app://upload/private/image?code=c&object_id=7&callback_func=alert(1)"));

        // A 2048-byte jpg in the cache directory; the size is checked in the stats, and the jpg
        // type comes from the mapping set in setUp.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        FileOutputStream fo = new FileOutputStream(photo);
        fo.write(new byte[2048]);
        fo.close();
        // The activity must be registered on the event bus to receive the UriEvent that a picker
        // would post.
        assertTrue("registered", EventBusHelper.isRegistered(activity));
        EventBusHelper.post(new UriEvent(Uri.fromFile(photo)));

        long end = System.currentTimeMillis() + 20000;
        String last = shadowOf(webView).getLastLoadedUrl();
        // The upload runs off the main thread. The loop polls for up to 20 seconds, idling the
        // main looper every 50 ms so posted results run, until the WebView loads the page's
        // callback; after the deadline the asserts below fail with the last URL.
        while (!last.startsWith("javascript:page.onUpload") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            last = shadowOf(webView).getLastLoadedUrl();
        }
        // name and URL, escaped for a JavaScript string ("/" as "\/").
        String expectedUrl = (server.baseUrl() + "media/campaign_photo/7/").replace("/", "\\/");
        assertTrue(last, last.startsWith("javascript:page.onUpload(\"\\/media\\/campaign_photo\\/7\\/"));
        assertTrue(last, last.contains("\",\"" + expectedUrl));
        // The server's stats must record an upload of the 2048 bytes written above.
        String stats = get(server.baseUrl() + "api/v1/web/stats/");
        assertTrue(stats, stats.contains("\"size\":2048"));
    }

}
