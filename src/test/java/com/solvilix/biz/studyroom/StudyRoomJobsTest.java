package com.solvilix.biz.studyroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.solvilix.R;
import com.solvilix.api.account.AccountApi;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.api.service.StudyRoomService;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.biz.common.cview.webview.X5ProgressBarWebView;
import com.solvilix.biz.studyroom.guide.activity.StudyRoomGuideActivity;
import com.solvilix.biz.studyroom.home.activity.StudyRoomHomeActivity;
import com.solvilix.biz.studyroom.postwrite.activity.StudyRoomPostWriteActivity;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The study room against the stub server, reached as the app reaches it: a web page's /studyroom
 * link (WebUrlDispatcher → StudyRoomHandler → StudyRoomStatusHelper.enter).
 */
@RunWith(RobolectricTestRunner.class)
public class StudyRoomJobsTest {

    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        // The services keep the API of the first server they met (one test JVM runs many).
        Field instance = StudyRoomService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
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
        CommonPrefs.setApiBaseUrl(app, server.baseUrl());
        PersistentCookieStore.getIntance(app).removeAll();
    }

    private void logIn(String username, String password, long userId) {
        AccountApi.getInstance(app).login(username, password, "").toBlocking().first();
        User user = new User();
        user.userId = userId;
        user.username = username;
        UserPreferences.saveUser(app, user);
    }

    /** Taps a link to url in a web page of the app. */
    private AppDriver tapLinkInWebPage(String url) {
        AppDriver phone = new AppDriver().start(SolvilixWebPageActivity.createIntent(app,
                server.baseUrl() + "web/pages/reading-week/")).settle();
        X5ProgressBarWebView webView = (X5ProgressBarWebView) phone.current().findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        return phone.settle();
    }

    private static void choose(AppDriver phone, int position) {
        ListView list = (ListView) phone.view("list_studyroom_guide_choices");
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        phone.settle();
    }

    @Test
    public void guideComesOnceThenTheFeed() {
        logIn("bob", "bob123", 2);
        AppDriver phone = tapLinkInWebPage(server.baseUrl() + "studyroom");
        assertEquals(phone.screenText(), StudyRoomGuideActivity.class, phone.current().getClass());

        choose(phone, 0);           // level
        choose(phone, 0);           // grade group
        choose(phone, 0);           // grade
        phone.click("tv_studyroom_guide_next").settle();
        assertTrue(phone.screenText(), phone.current() instanceof StudyRoomGuideActivity);
        phone.type("edit_studyroom_guide_school", "Harbour School").click("tv_studyroom_guide_next").settle();
        phone.click("tv_studyroom_guide_next").settle();
        assertEquals(phone.screenText(), StudyRoomHomeActivity.class, phone.current().getClass());

        // Entered again: the server now knows the study room is set up, so the feed opens.
        phone = tapLinkInWebPage(server.baseUrl() + "studyroom");
        assertEquals(phone.screenText(), StudyRoomHomeActivity.class, phone.current().getClass());
        String feed = phone.screenText();
        assertTrue(feed, feed.contains("Tip: read the same article twice"));
    }

    private static EditText firstTextBox(AppDriver phone) {
        return (EditText) ((LinearLayout) phone.view("layout_studyroom_post_write_items")).getChildAt(0);
    }

    @Test
    public void aPostIsWrittenFromTheFeedKeptAsDraftAndRefusedWhenEmpty() {
        logIn("alice", "alice123", 1);
        AppDriver phone = new AppDriver().start(new Intent(app, StudyRoomHomeActivity.class)).settle();
        phone.click("fab_studyroom_home_post").settle();
        assertEquals(phone.screenText(), StudyRoomPostWriteActivity.class, phone.current().getClass());

        // Nothing written: the server refuses it and the screen stays.
        shadowOf(phone.current()).clickMenuItem(R.id.send);
        phone.settle();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.current() instanceof StudyRoomPostWriteActivity);

        // Left with text: kept as a draft, and there again on the next visit.
        firstTextBox(phone).setText("Finished chapter three today.");
        phone.current().onBackPressed();
        phone.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
        assertEquals(phone.screenText(), StudyRoomHomeActivity.class, phone.current().getClass());
        phone.click("fab_studyroom_home_post").settle();
        assertEquals("Finished chapter three today.", firstTextBox(phone).getText().toString());

        shadowOf(phone.current()).clickMenuItem(R.id.send);
        phone.settle();
        assertEquals(phone.screenText(), StudyRoomHomeActivity.class, phone.current().getClass());
        // Sent: the feed has it (a fresh feed, from the server), and the draft is gone.
        phone = new AppDriver().start(new Intent(app, StudyRoomHomeActivity.class)).settle();
        assertTrue(phone.screenText(), phone.screenText().contains("Finished chapter three today."));
        phone.click("fab_studyroom_home_post").settle();
        assertEquals("", firstTextBox(phone).getText().toString());
    }
}
