/*
 * Draws real bitmaps in native graphics mode to run screenshot feedback end to end against a stub
 * server. writeScreenshot paints a PNG, GraffitiActivity opens it, and stroke feeds in touch
 * events. The next button saves the drawing and opens NewFeedbackActivity with the saved file's
 * uri and the name of the screen it came from. The first submission goes out with no session.
 * logIn then posts to the login endpoint, stores the cookie in PersistentCookieStore and keeps its
 * value in session, which get later sends when it reads the user's feedback list.
 */
package com.solvilix.biz.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.R;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.feedback.snapshot.GraffitiActivity;
import com.solvilix.biz.feedback.snapshot.cview.GraffitiView;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestHttp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Screenshot feedback against the stub server: the graffiti editor shows a screenshot, takes a
 * stroke and saves the drawing, then the new-feedback screen loads the types, refuses what the
 * server refuses and sends a feedback that then shows in the user's list.
 */
@RunWith(RobolectricTestRunner.class)
// A 720x1280 phone, the size AppDriver.screenshot lays the screen out at: the graffiti is saved
// from the canvas's drawing cache, which may be no larger than the display.
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotFeedbackTest {

    /**
     * The screen name handed to the editor. It must come back both as the "from" extra and as
     * screen_code on the server.
     */
    private static final String FROM = "com.solvilix.reader.activity.HomeActivity";

    private static StubServer server;

    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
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
        // Clearing cookies before each test makes the first submission go out without a session,
        // so the server refuses it.
        PersistentCookieStore.getInstance(app).removeAll();
    }

    @Test
    public void drawOnScreenshotThenSendFeedback() throws Exception {
        // writeScreenshot creates the parent directory, so the external cache directory need not
        // exist yet.
        File shot = writeScreenshot(new File(app.getExternalCacheDir(), "Screenshot_20240501.png"));

        AppDriver driver = new AppDriver();
        driver.start(GraffitiActivity.createIntent(app, FROM, shot.getPath())).settle();
        assertEquals(GraffitiActivity.class, driver.current().getClass());
        GraffitiView canvas = (GraffitiView) driver.view("biz_graffiti_canvas");
        // A non-null drawable shows that the file was decoded into the canvas view.
        assertNotNull("screenshot shown", canvas.getDrawable());
        assertTrue(canvas.isShown());

        // One diagonal stroke from (60, 80) to (200, 260) in the view's coordinates.
        stroke(canvas, 60, 80, 200, 260);
        driver.settle(2500);
        // Writes an image under target/screens for a person to look at; nothing is asserted on it.
        driver.screenshot(new File("target/screens/graffiti.png"));

        driver.click("biz_graffiti_next").settle();
        // The screen's text is the failure message, so a failed check shows which screen was up
        // instead.
        assertEquals(driver.screenText(), NewFeedbackActivity.class, driver.current().getClass());
        Intent intent = driver.current().getIntent();
        Uri uri = intent.getParcelableExtra("uri");
        assertEquals(FROM, intent.getStringExtra("from"));
        // The uri is a file path; a non-zero length shows the drawing was written.
        File saved = new File(uri.getPath());
        assertTrue("drawing saved", saved.length() > 0);
        assertEquals(View.VISIBLE, driver.view("biz_new_feedback_image").getVisibility());

        // the five types from the server, in rows of two
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("功能建议") && screen.contains("其他"));
        ViewGroup types = (ViewGroup) driver.view("biz_new_feedback_types");
        // Five types at two per row fill rows of 2, 2 and 1, so there are 3 children.
        assertEquals(3, types.getChildCount());
        driver.screenshot(new File("target/screens/new_feedback.png"));

        // without a session the server refuses
        driver.click("feedback_type_container_left");
        driver.type("biz_new_feedback_content", "截图上的按钮点不动");
        // With no session the server refuses, and its message is shown while the screen stays
        // open.
        driver.click("biz_new_feedback_submit").settle();
        assertEquals(NewFeedbackActivity.class, driver.current().getClass());
        assertEquals("没有登录", ShadowToast.getTextOfLatestToast());

        logIn("alice", "alice123");

        // blank text is refused before sending
        driver.type("biz_new_feedback_content", "   ");
        driver.click("biz_new_feedback_submit").settle();
        // This message differs from the server's refusal above, which tells the two refusals
        // apart.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        // "程序错误" is the second type; it becomes the selected one
        View right = types.getChildAt(0).findViewById(R.id.feedback_type_container_right);
        // The right half of the first row holds the second type.
        right.performClick();
        assertTrue(right.isSelected());
        driver.type("biz_new_feedback_content", "截图上的按钮点不动");
        driver.click("biz_new_feedback_submit").settle();
        assertEquals("反馈已提交，感谢你的反馈", ShadowToast.getTextOfLatestToast());
        // After success the screen finishes, so the current activity may be null or a different
        // one.
        assertTrue(driver.current() == null || !(driver.current() instanceof NewFeedbackActivity));

        String list = get("api/v2/feedback/feedbacks/");
        // The new entry must carry the typed text and FROM as screen_code, and the list must
        // report a total of 3.
        assertTrue(list, list.contains("\"content\":\"截图上的按钮点不动\"")
                && list.contains("\"screen_code\":\"" + FROM + "\"") && list.contains("\"total\":3"));
    }

    @Test
    public void newFeedbackWithoutScreenshot() {
        AppDriver driver = new AppDriver();
        driver.start(new Intent(app, NewFeedbackActivity.class)).settle();
        // With no uri extra the image stays hidden, yet the types still load and the screen stays
        // open.
        assertEquals(View.GONE, driver.view("biz_new_feedback_image").getVisibility());
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("程序错误"));
        assertFalse(driver.current().isFinishing());
    }

    /**
     * Set by logIn and sent by get; until logIn runs, get sends "sessionid=null".
     */
    private String session;

    /**
     * Posts a form-encoded login whose values are not URL-encoded, so a name or password holding
     * '&' or '=' would break the form. The cookie is parsed against the base URL with OkHttp, so
     * the app's client sends it on later requests.
     */
    private void logIn(String username, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/v1/account/login/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(("username=" + username + "&password=" + password).getBytes("UTF-8"));
        out.close();
        // The Set-Cookie header is read before the body, which is only drained to finish the
        // exchange.
        String setCookie = c.getHeaderField("Set-Cookie");
        TestHttp.read(c.getInputStream());
        HttpUrl url = HttpUrl.parse(server.baseUrl());
        Cookie cookie = Cookie.parse(url, setCookie);
        session = cookie.value();
        PersistentCookieStore.getInstance(app).saveFromResponse(url, Collections.singletonList(cookie));
    }

    /**
     * Sends the Cookie header by hand as sessionid and bypasses the app's cookie store.
     */
    private String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestProperty("Cookie", "sessionid=" + session);
        return TestHttp.read(c.getInputStream());
    }

    private static File writeScreenshot(File file) throws Exception {
        file.getParentFile().mkdirs();
        // 360 by 640 pixels, half the test display's width and height.
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.rgb(0xE3, 0xF2, 0xFD));
        Paint p = new Paint();
        p.setColor(Color.rgb(0x15, 0x65, 0xC0));
        // A bar across the top 56 pixels and a block in the middle keep the image from being a
        // single colour.
        c.drawRect(0, 0, 360, 56, p);
        c.drawRect(40, 300, 320, 360, p);
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Sends one down event, ten evenly spaced moves 16 ms apart and an up event at +200 ms. For
     * example, move 5 lands at (60 + 140 × 5 / 10, 80 + 180 × 5 / 10) = (130, 170).
     */
    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            float x = x0 + (x1 - x0) * i / 10, y = y0 + (y1 - y0) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
            // Draws the view after each move into a throwaway bitmap; Math.max(1, …) keeps the
            // size positive, because createBitmap rejects a zero width or height before layout.
            view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
