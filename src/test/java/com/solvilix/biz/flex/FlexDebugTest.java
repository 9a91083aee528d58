/*
 * Changes the stub server's seeded flex_bundle "latest" value in place and checks which bundle
 * files appear. The first test points that value at a bundle that cannot be fetched, runs
 * WebResourceTask.update directly, restores the seed in a finally block and expects no check-in
 * page. The second test opens FlexDebugActivity, sets latest to "2", drains earlier service starts
 * and clicks update. It then runs the started WebResourceService by hand and polls for the
 * downloaded files. The flex Retrofit service is rebound before and after the class.
 */
package com.solvilix.biz.flex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.community.CommunityTabDriver;
import com.solvilix.community.utils.WebResourceUtil;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestServices;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The flex debug screen: it shows the bundle's version from its manifest ("unknown" without one);
 * its update button runs the newer flex task (biz.flex.WebResourceService), which fetches the
 * latest full bundle from the stub server into the same files the check-in page loads from.
 */
@RunWith(RobolectricTestRunner.class)
public class FlexDebugTest {
    /**
     * Shared by both tests, so a change to its seed lasts across tests unless it is restored.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        resetFlexService();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        resetFlexService();
    }

    /** The Retrofit service keeps the API of the first server it met: bind it anew. */
    private static void resetFlexService() throws Exception {
        TestServices.reset("com.solvilix.biz.common.api.service.FlexService");
    }

    @Test
    public void aBundleThatCannotBeFetchedLeavesTheTaskQuiet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommunityTabDriver.logIn(server.baseUrl(), "alice", "alice123");
        JsonObject bundle = server.store.seed.getAsJsonObject("flex_bundle");
        JsonElement latest = bundle.get("latest");
        bundle.addProperty("latest", "404");
        try {
            new WebResourceTask(app).update();
        } finally {
            // Restored even if update throws, so the other test sees the seeded value.
            bundle.add("latest", latest);
        }
        assertFalse(WebResourceUtil.isResourceFileExisted(app, "checkin/index.html"));
    }

    @Test
    public void versionAndUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommunityTabDriver.logIn(server.baseUrl(), "alice", "alice123");
        AppDriver driver = new AppDriver().start(new Intent(app, FlexDebugActivity.class)).settle(1500);
        TextView version = (TextView) driver.view("flex_version");
        // Before any bundle is fetched, the label reads "unknown".
        assertEquals("Flex version: unknown", version.getText().toString());

        server.store.seed.getAsJsonObject("flex_bundle").addProperty("latest", "2");
        // Empties the queue of started services, so the next getNextStartedService returns the
        // start made by the click.
        while (shadowOf(app).getNextStartedService() != null) {
            // the application's own start request
        }
        driver.click("update");
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(WebResourceService.class.getName(), update.getComponent().getClassName());
        // Robolectric does not run started services by itself; this calls onStartCommand with
        // flags 0 and start id 1.
        Robolectric.buildService(WebResourceService.class, update).create().startCommand(0, 1);
        // Polls up to 100 × 100 ms, ten seconds in all, and stops early once share.js exists. A
        // timeout does not fail here; the asserts below do.
        for (int i = 0; i < 100 && !WebResourceUtil.isResourceFileExisted(app, "checkin/share.js"); i++) {
            Thread.sleep(100);
        }
        driver.settle(2500);
        assertEquals("Flex version: 2", version.getText().toString());
        assertTrue(WebResourceUtil.isResourceFileExisted(app, "checkin/index.html"));
    }
}
