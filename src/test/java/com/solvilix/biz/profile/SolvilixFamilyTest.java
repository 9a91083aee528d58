/*
 * Checks the sister-app list reached from a web page, together with what tapping each row starts.
 * One sister package is given a launcher activity in the package manager shadow; the second sister
 * app, listening, gets none, so it counts as not installed. The web page activity's WebViewClient
 * is handed the apps-intro URL directly. Each tap in the list is then checked by the intent it
 * starts or the toast it shows. setUp points the app at the stub server by writing the API base
 * URL into the app's preferences with debug mode on.
 */
package com.solvilix.biz.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.solvilix.R;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.cview.webview.X5ProgressBarWebView;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.biz.profile.activity.SolvilixFamilyActivity;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestServices;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The sister apps, reached from a web page's /web/apps-intro link (FamilyHandler): the list the
 * stub server promotes; a tapped app opens when installed, else its store page.
 */
@RunWith(RobolectricTestRunner.class)
public class SolvilixFamilyTest {

    /**
     * Started once for the class and stopped after all its tests.
     */
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        // The services keep the API of the first server they met (one test JVM runs many).
        TestServices.reset("com.solvilix.biz.common.api.service.MiscService");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        CommonPrefs.setDebugMode(app, true);
        // The API base URL comes from preferences in this test, so the list of apps is fetched
        // from this server.
        CommonPrefs.setApiBaseUrl(app, server.baseUrl());
    }

    @Test
    public void listsTheSisterAppsAndOpensEach() throws Exception {
        // The words app is on the phone; the listening one is not.
        ComponentName words = new ComponentName("com.solvilix.words", "com.solvilix.words.MainActivity");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(words);
        // Without a MAIN/LAUNCHER filter, a launch-intent lookup for the package finds no
        // activity, and the app would be treated as not installed.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(words, launcher);

        AppDriver phone = new AppDriver().start(SolvilixWebPageActivity.createIntent(app,
                server.baseUrl() + "web/pages/reading-week/")).settle();
        X5ProgressBarWebView webView = (X5ProgressBarWebView) phone.current().findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A true return means the app handled the link itself, by opening the sister-app screen,
        // instead of letting the web view load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, server.baseUrl() + "web/apps-intro"));
        phone.settle();
        assertEquals(phone.screenText(), SolvilixFamilyActivity.class, phone.current().getClass());
        String screen = phone.screenText();
        assertTrue(screen, screen.contains("Solvilix 单词"));
        assertTrue(screen, screen.contains("Solvilix 听力"));

        // Listed words, listening, then the reader itself.
        ListView list = (ListView) phone.view("recommend_app");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // started by the tap just before it.
        assertEquals(words, shadowOf(phone.current()).getNextStartedActivity().getComponent());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent store = shadowOf(phone.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The listening app is not installed, so its row opens its store page through ACTION_VIEW
        // with its package id.
        assertEquals("market://details?id=com.solvilix.listen", store.getDataString());
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // The third row is the reader app itself, so tapping it shows a toast and starts no
        // intent.
        assertEquals("你已经安装我啦！", ShadowToast.getTextOfLatestToast());
    }
}
