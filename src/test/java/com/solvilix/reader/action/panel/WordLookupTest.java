package com.solvilix.reader.action.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solvilix.app.BaseApplication;
import com.solvilix.biz.common.api.service.BdcExampleService;
import com.solvilix.biz.common.api.service.SearchService;
import com.solvilix.biz.common.model.Search;
import com.solvilix.biz.common.util.AppletStatusHelper;
import com.solvilix.biz.market.IntroductionCollinsActivity;
import com.solvilix.biz.misc.cview.SolvilixSearchView;
import com.solvilix.biz.wordsearching.WordSearchingActivity;
import com.solvilix.http.APIClient;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.activity.ExtensiveReadingActivity;
import com.solvilix.reader.activity.IntensiveReadingAnlsActivity;
import com.solvilix.reader.common.api.client.ArticleService;
import com.solvilix.reader.common.api.client.ReadingService;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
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

/**
 * Looking words up while reading, against the stub server: the reading screen's search item opens
 * the search bar, whose query opens the word's full card (back on the page, it is readable); in the finished chapter's analysis a
 * tapped word opens the lookup panel, where the word is added to the list on the server (its
 * examples then show) and forgotten again; the Collins senses show only with the Collins applet
 * on trial or bought, and without it the panel offers the applet's introduction instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WordLookupTest {

    private static StubServer server;
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        resetServices();
    }

    /** The app's Retrofit services keep the API of the first server they met: bind them anew. */
    private static void resetServices() throws Exception {
        TestServices.reset(ArticleService.class, ReadingService.class, SearchService.class, BdcExampleService.class,
                Class.forName("com.solvilix.reader.common.api.client.CategoryRepository"));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        resetServices();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppDriver.useServer(server.baseUrl());
        APIClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        ReaderClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        login("alice");
    }

    @After
    public void tearDown() {
        AppletStatusHelper.saveState(app, AppletStatusHelper.CODE_COLLINS, 0);
    }

    @Test
    public void theSearchItemOpensTheBarAndAQueryOpensTheWordsCard() {
        AppDriver driver = new AppDriver().start(ExtensiveReadingActivity.createIntent(app, "小王子", 101, 0, 10101, false)).settle();
        assertTrue(shadowOf(driver.current()).clickMenuItem(id("search")));
        SolvilixSearchView bar = find(driver.current().getWindow().getDecorView(), SolvilixSearchView.class);
        assertTrue(bar.isShowing());
        find(bar, EditText.class).setText("journey");
        findText(bar, "搜索").performClick();
        driver.settle();
        assertTrue(driver.screenText(), driver.current() instanceof WordSearchingActivity);
        assertTrue(driver.screenText(), driver.screenText().contains("journey"));
        // Back on the reading page, its text shows (no loading indicator left over it).
        driver.current().finish();
        driver.settle();
        assertTrue(driver.screenText(), driver.view("article_text_container").isShown());
    }

    @Test
    public void aTappedWordIsAddedAndForgottenAndItsCollinsSensesNeedTheApplet() {
        AppDriver driver = analysis();
        // Without the applet: the Chinese senses and the way to the applet, no Collins senses.
        ((IntensiveReadingAnlsActivity) driver.current()).searchWord("journey");
        driver.settle();
        assertTrue(driver.screenText(), driver.screenText().contains("journey"));
        assertFalse(driver.view("collins_definition_container").isShown());
        assertTrue(driver.view("check_collins").isShown());
        assertEquals(View.VISIBLE, driver.view("btn_add").getVisibility());

        // Add: the word is in the list on the server, and its examples show.
        driver.click("btn_add").settle();
        Search word = search("journey");
        assertNotEquals(-1, word.learningId);
        assertEquals(1, word.retention);
        assertEquals(View.VISIBLE, driver.view("word_added_container").getVisibility());
        assertTrue(((ViewGroup) driver.view("example_list_container")).getChildCount() > 0);

        // Looked up again it offers "forget", which starts the word over on the server.
        ((IntensiveReadingAnlsActivity) driver.current()).searchWord("journey");
        driver.settle();
        assertEquals(View.VISIBLE, driver.view("btn_forget").getVisibility());
        driver.click("btn_forget").settle();
        assertEquals(0, search("journey").retention);

        // The applet's button opens its introduction (not yet tried or bought).
        driver.click("check_collins").settle();
        assertTrue(driver.screenText(), driver.current() instanceof IntroductionCollinsActivity);
    }

    @Test
    public void collinsSensesShowWithTheAppletBought() {
        // Test code only: the applet as bought.
        AppletStatusHelper.saveState(app, AppletStatusHelper.CODE_COLLINS, 2);
        AppDriver driver = analysis();
        ((IntensiveReadingAnlsActivity) driver.current()).searchWord("journey");
        driver.settle();
        assertTrue(driver.view("collins_definition_container").isShown());
        assertFalse(driver.view("check_collins").isShown());
        assertTrue(driver.screenText(), driver.screenText().contains("正在使用"));
    }

    /** The quiz chapter, finished, in the analysis screen. */
    private AppDriver analysis() {
        ReadingService.getInstance(app).finishReading(20101, "lookup-test", 60).toBlocking().first();
        return new AppDriver().start(IntensiveReadingAnlsActivity.createIntent(app, "四级阅读精练（一）", 201, 0, 20101, false)).settle();
    }

    private Search search(String word) {
        return SearchService.getInstance(app).searchVocabulary(word).toBlocking().first();
    }

    private void login(String username) {
        AppDriver.logInThroughClient(username, username + "123");
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", "com.solvilix");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
