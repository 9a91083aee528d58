package com.solvilix.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.GridView;

import com.solvilix.account.UserCache;
import com.solvilix.community.CommunityTabDriver;
import com.solvilix.reader.activity.HomeActivity;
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

/**
 * Changing one's avatar from the community tab: my profile → the avatar → a picture from the
 * device's gallery, uploaded to the stub server, which then holds it as bob's avatar (no new
 * badge waits for him, which the avatar would open first).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeAvatarTest {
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
    public void pickAndUploadAvatar() throws Exception {
        TestGallery.holdPicture(80, 60, Color.RED);

        CommunityTabDriver.logIn(server.baseUrl(), "bob", "bob123");
        AppDriver driver = CommunityTabDriver.communityTab();
        driver.click("container_avatar").settle();
        assertEquals(MyProfileActivity.class, driver.current().getClass());
        driver.click("avatar").settle();
        assertEquals(PictureListActivity.class, driver.current().getClass());
        GridView grid = (GridView) driver.view("grid");
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        driver.settle();
        assertEquals(MyProfileActivity.class, driver.current().getClass());

        String avatar = UserCache.user(RuntimeEnvironment.getApplication()).avatar;
        assertTrue(avatar, avatar.matches(java.util.regex.Pattern.quote(server.baseUrl()) + "media/\\d+\\.jpg"));
        assertEquals(avatar, server.store.userByName("bob").avatar);

        // back on the tab, which learns of the change
        driver.current().onBackPressed();
        driver.settle();
        assertEquals(HomeActivity.class, driver.current().getClass());
    }
}
