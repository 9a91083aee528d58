package com.solvilix.biz.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solvilix.account.UserCache;
import com.solvilix.app.BaseApplication;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.util.ImageUploader;
import com.solvilix.biz.web.PhoneInetAddresses;
import com.solvilix.community.activity.PictureListActivity;
import com.solvilix.http.APIClient;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestGallery;
import com.solvilix.stubserver.TestHttp;
import com.solvilix.stubserver.TestServices;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The feedback hub's "我的反馈" tab against the stub server as alice: her feedback opens its thread
 * (the page asset fed with her text and the staff reply), a reply with a photo goes up (the photo
 * to the object store) and is echoed into the page, and an empty reply is refused before anything
 * is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneInetAddresses.class)
public class FeedbackThreadTest {

    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        resetServices();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        resetServices();
    }

    /** The app's Retrofit services keep the API of the first server they met: bind them anew. */
    private static void resetServices() throws Exception {
        TestServices.reset("com.solvilix.biz.common.api.service.HelpService",
                "com.solvilix.biz.common.api.service.MediaService",
                "com.solvilix.biz.common.api.service.MobileAppService");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppDriver.useServer(server.baseUrl());
        PersistentCookieStore.getInstance(app).removeAll();
        APIClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        AppDriver.logInThroughClient("alice", "alice123");
        ImageUploader.clear();
    }

    @After
    public void tearDown() {
        UserCache.update(app, null);
        ImageUploader.clear();
    }

    /** The hub, its last tab, the first feedback: the reply screen with its page drawn. */
    private AppDriver openThread() {
        AppDriver driver = new AppDriver().start(new Intent(app, FeedbackActivity.class)).settle();
        ((ViewPager) driver.view("feedback_viewpager")).setCurrentItem(2);
        driver.settle();
        RecyclerView list = (RecyclerView) driver.view("feedback_list");
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).performClick();
        driver.settle();
        assertEquals(FeedbackReplyActivity.class, driver.current().getClass());
        WebView web = (WebView) driver.view("html");
        ShadowWebView page = shadowOf(web);
        assertEquals("file:///android_asset/feedback/feedback.html", page.getLastLoadedUrl());
        // The page loads, then says it has drawn the thread.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        page.getWebViewClient().shouldOverrideUrlLoading(web, "shanbayfeedback://renderfinish");
        assertEquals(View.VISIBLE, web.getVisibility());
        return driver;
    }

    private static byte[] get(String path) throws Exception {
        return TestHttp.readBytes(new URL(server.baseUrl() + path).openStream());
    }

    private static String lastScript(AppDriver driver) {
        return shadowOf((WebView) driver.view("html")).getLastLoadedUrl();
    }

    @Test
    public void threadShowsTheFeedbackAndTakesAReply() throws Exception {
        AppDriver driver = openThread();
        String thread = lastScript(driver);
        assertTrue(thread, thread.startsWith("javascript:convert("));
        assertTrue(thread, thread.contains("\"replierName\":\"我\",\"content\":\"希望能调整阅读页的字体大小\""));
        assertTrue(thread, thread.contains("\"replierName\":\"管理员\",\"content\":\"谢谢你的建议，字体大小设置已在计划中。\""));

        // The picture button opens the picker for several pictures; a photo taken with the camera
        // is ticked, and the reply keeps it.
        driver.click("reply_input_image").settle();
        assertEquals(PictureListActivity.class, driver.current().getClass());
        assertEquals(PictureListActivity.MODE_FEEDBACK, driver.current().getIntent().getIntExtra("mode", 0));
        ((GridView) driver.view("grid")).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(driver.current()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        TestGallery.writeJpeg(new FileOutputStream(output.getPath()), 64, 48, Color.BLUE);
        shadowOf(driver.current()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        driver.current().onOptionsItemSelected(new RoboMenuItem(1));
        driver.settle();
        assertEquals(FeedbackReplyActivity.class, driver.current().getClass());
        assertEquals("图片(1)", ((TextView) driver.view("reply_input_image")).getText().toString());

        // Sent: the photo goes up to the store, and the reply carries its link, which the page shows.
        driver.type("reply_input_content", "字号再大一点");
        driver.click("reply_input_send").settle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast("发送成功"));
        String echo = lastScript(driver);
        String picture = "!\\[\\d+\\]\\(" + Pattern.quote(server.baseUrl()) + "(media/feedback/[^)]+\\.jpg)\\)";
        Matcher sent = Pattern.compile("\"replierName\":\"我\",\"content\":\"字号再大一点\\\\n\\\\n" + picture).matcher(echo);
        assertTrue(echo, sent.find());
        assertTrue(echo, echo.endsWith(",true,false)"));
        assertEquals("", ((EditText) driver.view("reply_input_content")).getText().toString());
        assertEquals("图片", ((TextView) driver.view("reply_input_image")).getText().toString());
        assertArrayEquals(Files.readAllBytes(new File(output.getPath()).toPath()), get(sent.group(1)));

        // Opened again, the reply comes from the server.
        driver = openThread();
        thread = lastScript(driver);
        assertTrue(thread, thread.contains("\"replierName\":\"我\",\"content\":\"字号再大一点\\n\\n![")
                && thread.contains(sent.group(1)));
    }

    @Test
    public void emptyReplyIsRefused() {
        AppDriver driver = openThread();
        String before = lastScript(driver);
        driver.type("reply_input_content", "   ");
        driver.click("reply_input_send").settle();
        assertTrue(ShadowToast.showedToast("内容不能为空"));
        assertEquals(before, lastScript(driver));

        // Nothing reached the server: the thread holds as many entries as before.
        driver = openThread();
        String thread = lastScript(driver);
        assertEquals(before.split("replierName").length, thread.split("replierName").length);
    }
}
