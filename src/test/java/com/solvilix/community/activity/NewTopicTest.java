/*
 * Checks the forum's topic composer under Robolectric with native graphics, so a real bitmap can
 * be held in the test gallery and uploaded. The test first checks the client-side refusal toast,
 * then goes through the picture picker back to the composer and publishes. It verifies the result
 * by reading the stub server's JSON API directly over HTTP rather than through the app's screens.
 * The menu helper sends an id either to the forum's fragment or to the current activity, and get
 * returns a whole response body as one string.
 */
package com.solvilix.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.GridView;

import com.solvilix.community.CommunityTabDriver;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestGallery;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

/**
 * A new topic with a picture from the forum as bob: an empty title is refused; a picture picked
 * from the device's gallery is uploaded to the stub server and the topic is posted with its link.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewTopicTest {
    /**
     * Static so the class-level hooks can start and stop it.
     */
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
    public void emptyTitleRefusedThenTopicWithPicture() throws Exception {
        // A 64×48 blue picture is placed in the device gallery before the app starts, so the
        // picker's grid has a picture to offer.
        TestGallery.holdPicture(64, 48, Color.BLUE);

        CommunityTabDriver.logIn(server.baseUrl(), "bob", "bob123");
        AppDriver driver = CommunityTabDriver.communityTab();
        CommunityTabDriver.tapRow(driver, "论坛");
        menu(driver, "publish");
        assertEquals(NewTopicActivity.class, driver.current().getClass());

        driver.type("topic_content", "A picture of my reading corner.");
        // The content is already set here, so this refusal comes from the empty title alone.
        menu(driver, "publish");
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

        driver.type("topic_title", "My reading corner");
        driver.click("upload_pictures").settle();
        assertEquals(PictureListActivity.class, driver.current().getClass());
        GridView grid = (GridView) driver.view("grid");
        // This picks the grid cell at position 1 with id 1, where the test expects the held
        // picture to be.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Menu item id 1 confirms the choice, and the picker returns to the composer.
        driver.current().onOptionsItemSelected(new RoboMenuItem(1));
        driver.settle();
        assertEquals(NewTopicActivity.class, driver.current().getClass());
        // The queue is a static field on the activity; a single picked picture gives one entry.
        assertEquals(1, NewTopicActivity.mImageUploadQueue.size());

        menu(driver, "publish");
        driver.settle();
        assertEquals(ForumActivity.class, driver.current().getClass());
        // Reads page 1 of the newest threads, 20 per page, straight from the API to confirm the
        // server stored the topic.
        String threads = get("api/v1/forum/thread/?new&page=1&ipp=20");
        assertTrue(threads, threads.contains("My reading corner"));
        // Pulls the thread id from JSON where "id" comes right before "title"; a different key
        // order would make find() fail.
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"id\":(\\d+),\"title\":\"My reading corner\"").matcher(threads);
        assertTrue(threads, id.find());
        String posts = get("api/v1/forum/thread/" + id.group(1) + "/post/");
        // The post body must be the text, then two newlines escaped in the JSON as \\n, then a
        // Markdown image whose link is the server's media/<digits>.jpg; (?s) lets .* span lines.
        assertTrue(posts, posts.matches("(?s).*A picture of my reading corner\\.\\\\n\\\\n!\\[\\d+\\]\\(" + server.baseUrl() + "media/\\d+\\.jpg\\).*"));
    }

    private static void menu(AppDriver driver, String name) {
        int id = driver.current().getResources().getIdentifier(name, "id", "com.solvilix");
        // On the forum, the publish item belongs to the first fragment's menu, so the call goes
        // there and not to the activity.
        if (driver.current() instanceof ForumActivity) {
            // the publish item is the forum page's (its fragment's menu)
            ((ForumActivity) driver.current()).getSupportFragmentManager().getFragments().get(0)
                    .onOptionsItemSelected(new RoboMenuItem(id));
        } else {
            driver.current().onOptionsItemSelected(new RoboMenuItem(id));
        }
        driver.settle();
    }

    private static String get(String path) throws Exception {
        // With the \A delimiter, next() returns the whole body.
        return new Scanner(new URL(server.baseUrl() + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
