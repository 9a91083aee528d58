/*
 * Signs in as bob through the account API before every test, so both screens run with bob's
 * session cookie. Screens are launched through AppDriver with intents made by each activity's
 * createIntent. The report test reads what the server stored by calling, through reflection, a
 * non-public accessor of the study-room route data. @Config(application = Application.class) runs
 * the tests under the plain Android Application class.
 */
package com.solvilix.biz.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvilix.R;
import com.solvilix.api.account.AccountApi;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.badge.AttainedBadgeWallActivity;
import com.solvilix.biz.common.api.service.ReportService;
import com.solvilix.biz.common.api.service.UserBadgeService;
import com.solvilix.biz.common.util.CommonPrefs;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/**
 * Against the stub server as bob: reporting alice's comment (the reasons come from the server,
 * sending without a reason is refused, a chosen reason is stored and the screen closes), and
 * alice's badge wall (the badges she has received).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportAndBadgeWallTest {

    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        // The services keep the API of the first server they met (one test JVM runs many).
        TestServices.reset(UserBadgeService.class, ReportService.class);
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
        PersistentCookieStore.getInstance(app).removeAll();
        // Cookies are cleared first so that only bob's session is left; toBlocking().first() waits
        // for the login to finish.
        AccountApi.getInstance(app).login("bob", "bob123", "").toBlocking().first();
    }

    @Test
    public void reportsACommentWithTheChosenReason() throws Exception {
        // The intent carries the report endpoint for comment 501 as a path relative to the API
        // base URL.
        AppDriver phone = new AppDriver().start(
                SolvilixReportActivity.createIntent(app, "api/v1/studyroom/comment/501/report/")).settle();
        String screen = phone.screenText();
        assertTrue(screen, screen.contains("人身攻击"));
        assertTrue(screen, screen.contains("广告或垃圾信息"));

        shadowOf(phone.current()).clickMenuItem(R.id.send);
        phone.settle();
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        // A refused send stores nothing.
        assertEquals(0, reports().size());

        // LoadingRecyclerView wraps the RecyclerView, which getView() returns.
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and the
        // click would then throw NullPointerException.
        RecyclerView list = ((com.solvilix.biz.common.cview.loading.LoadingRecyclerView) phone.view("list")).getView();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(phone.current()).clickMenuItem(R.id.send);
        phone.settle();
        assertEquals("已举报", ShadowToast.getTextOfLatestToast());
        JsonArray reports = reports();
        assertEquals(1, reports.size());
        JsonObject report = reports.get(0).getAsJsonObject();
        assertEquals("comment", report.get("object_type").getAsString());
        assertEquals("501", report.get("object_id").getAsString());
        // The reason at adapter position 2 is stored with reason_id "3", so the stored value is
        // the reason's own id and not the row index.
        assertEquals("3", report.get("reason_id").getAsString());
        // user_id 2 is bob; it comes from the session cookie, since the intent carries only the
        // endpoint path.
        assertEquals(2, report.get("user_id").getAsInt());
    }

    @Test
    public void showsTheBadgesAUserReceived() {
        AppDriver phone = new AppDriver().start(
                AttainedBadgeWallActivity.createIntent(app, "1", "", "Alice")).settle();
        String screen = phone.screenText();
        assertTrue(screen, screen.contains("Alice"));
        assertTrue(screen, screen.contains("First check-in"));
        // Only badges the user has received are listed, so a badge alice lacks does not appear.
        assertTrue(screen, !screen.contains("Seven days in a row"));
    }

    /** The reports the server stored (StudyRoomPostRoutes keeps them in the study-room records). */
    private static JsonArray reports() throws Exception {
        Class<?> routes = Class.forName("com.solvilix.stubserver.StudyRoomRoutes");
        Method of = routes.getDeclaredMethod("of", Store.class);
        of.setAccessible(true);
        Object data = of.invoke(null, server.store);
        Method list = data.getClass().getDeclaredMethod("list", String.class);
        list.setAccessible(true);
        synchronized (data) {
            return ((JsonArray) list.invoke(data, "reports")).deepCopy();
        }
    }
}
