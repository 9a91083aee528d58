package com.solvilix.community.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.solvilix.community.CommunityTabDriver;
import com.solvilix.community.helper.CheckinWebResourceHelper;
import com.solvilix.community.utils.WebResourceUtil;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The offline web bundle: the application's start starts WebResourceService; with no bundle yet
 * it downloads the stub server's full zip and unpacks it (zip4j), and the check-in page then
 * loads from it; once the server publishes a newer version, the next run reads the manifest
 * (SnakeYAML), fetches the incremental zip and applies it over the full one, deleting the files
 * the new version dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class WebResourceServiceTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void fullThenIncrementalBundle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the application's start asked for the service
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WebResourceService.class.getName(), started.getComponent().getClassName());
        CommunityTabDriver.logIn(server.baseUrl(), "alice", "alice123");
        assertEquals("", CheckinWebResourceHelper.getIndexPage(app));

        run(started);
        waitFor("version 1");
        String index = CheckinWebResourceHelper.getIndexPage(app);
        assertEquals(WebResourceUtil.getResourceFile(app, "checkin/index.html"), index);
        assertTrue(read(index).startsWith("<!-- web bundle version 1 -->"));
        assertTrue(read(index).contains("function renderData(data)"));
        assertTrue(new File(WebResourceUtil.getResourceFile(app, "checkin/calendar.js")).isFile());
        assertFalse(new File(WebResourceUtil.getZipFilePath(app)).exists());

        // version 2 published: the incremental zip is applied over version 1
        server.store.seed.getAsJsonObject("flex_bundle").addProperty("latest", "2");
        run(started);
        waitFor("version 2");
        assertTrue(read(index).startsWith("<!-- web bundle version 2 -->"));
        assertEquals("body { background: #eeeeee; }\n", read(WebResourceUtil.getResourceFile(app, "checkin/checkin.css")));
        assertTrue(new File(WebResourceUtil.getResourceFile(app, "checkin/share.js")).isFile());
        assertFalse(new File(WebResourceUtil.getResourceFile(app, "checkin/calendar.js")).exists());
        assertFalse(WebResourceUtil.isDeletedFileExisted(app));
    }

    /** Creates and starts the service as the system would for the start's intent. */
    private static void run(Intent intent) {
        Robolectric.buildService(WebResourceService.class, intent).create().startCommand(0, 1);
    }

    /** Waits (up to 20 s) until the manifest names the version. */
    private static void waitFor(String version) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String want = "current_version: '" + version.substring("version ".length()) + "'";
        for (int i = 0; i < 200; i++) {
            if (WebResourceUtil.isManifestFileExisted(app) && read(WebResourceUtil.getManifestFilePath(app)).contains(want)
                    && !new File(WebResourceUtil.getZipFilePath(app)).exists()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the bundle never reached " + version);
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
