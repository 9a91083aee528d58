package com.solvilix.biz.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.api.checkin.CheckinApiService;
import com.solvilix.api.mobile.MobileService;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.web.PhoneInetAddresses;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

/**
 * The day's check-in in its newest screen (biz.checkin.CheckinActivity) against the stub server:
 * with the day's reading not done, the tasks left (UnableCheckinFragment with its task panel);
 * with the day's tasks done, the check-in button, after which the day is checked in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneInetAddresses.class)
public class CheckinHostTest {

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Store.load()).start();
        app = RuntimeEnvironment.getApplication();
        AppDriver.useServer(server.baseUrl());
        // These services keep the client of the first server they were built for.
        resetServices();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetServices();
    }

    /** The services keep the client of the first server they were built for: dropped before and after. */
    private static void resetServices() throws Exception {
        TestServices.reset(CheckinApiService.class, MobileService.class);
    }

    private void signIn(String username, String password) throws IOException {
        PersistentCookieStore.getInstance(app).removeAll();
        AppDriver.logInByPost(server.baseUrl(), username, password);
        User user = new User();
        user.userId = server.store.userByName(username).userId;
        user.username = username;
        UserPreferences.saveUser(app, user);
    }

    @Test
    public void readingNotDoneShowsTheTasksLeft() throws IOException {
        // bob has no study done today: one reading task left.
        signIn("bob", "bob123");
        AppDriver driver = new AppDriver().start(CheckinActivity.createIntent(app)).settle();
        Activity screen = driver.current();
        ViewGroup todo = (ViewGroup) screen.findViewById(R.id.unable_checkin_todo_contaner);
        assertNotNull(driver.screenText(), todo);
        assertEquals(driver.screenText(), 1, todo.getChildCount());
        View row = todo.getChildAt(0);
        assertEquals("阅读", ((TextView) row.findViewById(R.id.unable_checkin_title)).getText().toString());
        assertEquals("去学习", ((TextView) row.findViewById(R.id.unable_checkin_lable)).getText().toString());
        assertTrue(String.valueOf(((TextView) row.findViewById(R.id.unable_checkin_detail)).getText()).startsWith("剩余 1"));
    }

    @Test
    public void tasksDoneChecksIn() throws IOException {
        // alice's tasks of today are done and she has not checked in.
        signIn("alice", "alice123");
        AppDriver driver = new AppDriver().start(CheckinActivity.createIntent(app)).settle();
        View checkin = driver.current().findViewById(R.id.checkin);
        assertNotNull(driver.screenText(), checkin);
        checkin.performClick();
        driver.settle();
        assertTrue(com.solvilix.stubserver.TestCheckins.checkedInToday(server, "alice"));
    }
}
