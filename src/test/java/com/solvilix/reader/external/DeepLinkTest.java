package com.solvilix.reader.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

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
import org.robolectric.shadows.ShadowToast;

/**
 * The reading link opened from outside (ACTION_VIEW): the scheme filter hands it to ARouter, whose
 * route opens ExternalArticleReviewActivity; a book that does not exist (HTTP 404) closes it with
 * the server-error toast, the only toast (no "no route matched"). (The link from the exam
 * analysis to the reader: ExamAssistantJobsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Store.load()).start();
        AppDriver.useServer(server.baseUrl());
        TestServices.reset("com.solvilix.reader.common.api.client.ArticleService");
        AppDriver.logInBySession(server, "alice");
        TestServices.resetRouter();
    }

    @After
    public void tearDown() throws Exception {
        TestServices.reset("com.solvilix.reader.common.api.client.ArticleService");
        server.stop();
    }

    @Test
    public void aLinkToABookThatDoesNotExistClosesWithTheServerErrorToast() {
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("shanbayreader://solvilix.com/read/article/review/?bookId=999&articleId=99901"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        AppDriver driver = new AppDriver().start(view).settle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("服务器出错了，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(driver.current());
    }
}
