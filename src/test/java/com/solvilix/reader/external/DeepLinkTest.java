package com.solvilix.reader.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.solvilix.stubserver.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reading deep link, as the exam analysis screen builds it, reaches the app's scheme filter,
 * which hands it to ARouter and closes. (Under Robolectric ARouter has no route tables: it finds
 * them by scanning the APK's dex files, so the route to ExternalArticleReviewActivity is not
 * followed here.)
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private static final String LINK = "shanbayreader://solvilix.com/read/article/review/?bookId=101&articleId=10102";

    @Test
    public void theReadingLinkOpensTheSchemeFilterWhichHandsItOnAndCloses() {
        Context app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull("nothing handles " + LINK, info);
        assertEquals(SchemeFilterActivity.class.getName(), info.activityInfo.name);

        AppDriver driver = new AppDriver().start(view);
        assertTrue(driver.current() == null || driver.current().isFinishing());
    }
}
