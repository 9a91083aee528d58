/*
 * Makes the QQ and Weibo packages appear installed by registering a PackageInfo for each in the
 * package manager shadow. It then builds the in-app web page activity, fires page-finished and
 * feeds the JavaScript bridge the title and meta values parsed from the server's HTML, as the
 * page's scripts would. The share popup is driven by item title. The Qzone share is checked
 * through the log lines written under Tencent.TAG, which are polled because they may not be
 * written by the time the click returns. The Weibo share is checked through the intents it starts.
 */
package com.solvilix.biz.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.solvilix.R;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.cview.webview.X5ProgressBarWebView;
import com.solvilix.biz.web.PhoneInetAddresses;
import com.solvilix.biz.web.ShareHelper;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestHttp;
import com.tencent.tauth.Tencent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sharing a page of the site from the in-app web page when the QQ and Weibo apps are on the
 * phone: Qzone gets the page's title, description and share link through QQ's SDK (a stand-in
 * that reports what it was handed and answers as if QQ were missing), Weibo gets the post's text
 * through the Weibo app's share screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneInetAddresses.class)
public class WebPageShareTest {

    private static StubServer server;
    private Application app;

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
        AppDriver.useServer(server.baseUrl());
        // Clearing cookies means the page and any share recorded on the server are requested
        // without a session.
        PersistentCookieStore.getInstance(app).removeAll();
        for (String pkg : new String[]{"com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    private static String get(String url) throws IOException {
        // Fetches the raw page HTML straight from the server so the test knows what the page's
        // scripts would report.
        return TestHttp.read(new URL(url).openStream());
    }

    private static String meta(String html, String name) {
        // The regex expects exactly name then content, in double quotes, with no closing slash;
        // the name is inserted unescaped into the pattern. A missing tag gives "", and only &amp;
        // is unescaped.
        Matcher m = Pattern.compile("<meta name=\"" + name + "\" content=\"([^\"]*)\">").matcher(html);
        return m.find() ? m.group(1).replace("&amp;", "&") : "";
    }

    /** The page finishes loading: its share scripts are answered from its title and meta tags, as they would. */
    private SolvilixWebPageActivity openLoaded(String url) throws IOException {
        SolvilixWebPageActivity activity = Robolectric.buildActivity(SolvilixWebPageActivity.class,
                SolvilixWebPageActivity.createIntent(app, url)).setup().get();
        X5ProgressBarWebView webView = (X5ProgressBarWebView) activity.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(webView);
        // Page-finished is fired first so the activity has done its end-of-load work before the
        // bridge is fed the share values.
        shadow.getWebViewClient().onPageFinished(webView, url);
        String html = get(url);
        // An HTML page without a <title> is given an empty share title.
        Matcher title = Pattern.compile("<title>([^<]*)</title>").matcher(html);
        ShareHelper.JSObject bridge = (ShareHelper.JSObject) shadow.getJavascriptInterface("jsobject");
        bridge.fetchShareTitle(title.find() ? title.group(1) : "");
        bridge.fetchShareDesc(meta(html, "description"));
        bridge.fetchShareUrl(meta(html, "share_url"));
        bridge.fetchShareChannels(meta(html, "share_channels"));
        // Running the main looper lets the work posted by the bridge calls finish before the
        // activity is used.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void share(SolvilixWebPageActivity activity, String channel) {
        // The share action is picked through onOptionsItemSelected with the toolbar's own item,
        // and that opens the popup read next.
        MenuItem share = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share);
        activity.onOptionsItemSelected(share);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // The title is a CharSequence, so contentEquals compares its characters; the popup's
            // listener is then called directly, as a tap on that item would.
            if (channel.contentEquals(menu.getItem(i).getTitle())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + channel);
    }

    @Test
    public void sharesThePageToQzoneAndWeibo() throws Exception {
        SolvilixWebPageActivity page = openLoaded(server.baseUrl() + "web/pages/reading-week/");

        share(page, "QQ空间");
        // Polls every 20 ms for up to 10 seconds, stopping at the first log entry under Tencent's
        // tag.
        long end = System.currentTimeMillis() + 10000;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Tencent.TAG);
        while (logs.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            logs = ShadowLog.getLogsForTag(Tencent.TAG);
        }
        // Exactly one entry is expected: the one describing what QQ's SDK was handed.
        assertEquals(1, logs.size());
        String handed = logs.get(0).msg;
        assertTrue(handed, handed.contains("title=阅读周活动"));
        assertTrue(handed, handed.contains("summary=每天读一篇短文，坚持七天赢取徽章"));
        assertTrue(handed, handed.contains("targetUrl=https://www.app.example/web/pages/reading-week/"));
        // Not shared, so no success and nothing recorded on the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!"分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stats endpoint still lists no shares, because the Qzone share did not succeed.
        assertTrue(get(server.baseUrl() + "api/v1/web/stats/").contains("\"shares\":[]"));

        share(page, "新浪微博");
        Intent weibo = shadowOf(page).getNextStartedActivity();
        assertEquals(WeiboAppShareActivity.class.getName(), weibo.getComponent().getClassName());
        // Building the Weibo share activity runs its setup: it starts a SEND intent for the Weibo
        // package with the title and link as text, then finishes.
        WeiboAppShareActivity weiboShare = Robolectric.buildActivity(WeiboAppShareActivity.class, weibo).setup().get();
        Intent send = shadowOf(weiboShare).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.sina.weibo", send.getPackage());
        assertEquals("阅读周活动 https://www.app.example/web/pages/reading-week/", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(weiboShare.isFinishing());
    }
}
