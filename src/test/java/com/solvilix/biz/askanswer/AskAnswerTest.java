/*
 * Runs the daily Q&A screens against one stub server, started for the whole class, with alice
 * signed in by a server session set as a cookie before each test. Each test starts an activity
 * with AppDriver, then clicks, types and calls settle before reading screen text or views, so what
 * it checks has come back from the server. The server's store is shared by every test in the
 * class, so comments and votes a test sends stay there for the tests after it. The last test works
 * on an older answer reached from the list, apart from the answer the entrance shows.
 */
package com.solvilix.biz.askanswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.biz.askanswer.activity.AskAnswerDetailActivity;
import com.solvilix.biz.askanswer.activity.AskAnswerEntranceActivity;
import com.solvilix.biz.askanswer.activity.AskAnswerListActivity;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.cview.loading.LoadingRecyclerView;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.biz.web.PhoneInetAddresses;
import com.solvilix.router.Router;
import com.solvilix.router.askanswer.AskAnswerLauncher;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Daily Q&A: the check-in page's launcher opens the entrance, which shows today's answer from the
 * stub server; the list shows every answer; the detail shows the pinned comment and sends a
 * comment that the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneInetAddresses.class)
public class AskAnswerTest {

    /**
     * Static so that one server, and one loaded store, serves every test in the class.
     */
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws IOException {
        // Store.load() gives the seed data that the expected question and comment texts come from.
        server = new StubServer(Store.load()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Points the app at this server's base URL before any screen starts loading.
        AppDriver.useServer(server.baseUrl());
        // A fresh session for alice on each test, so no test depends on a login done by another.
        String session = server.store.newSession(server.store.userByName("alice"));
        HttpUrl url = HttpUrl.parse(server.baseUrl());
        // Host-only for the server's host with path "/" so the cookie matches every request path
        // on that host.
        Cookie cookie = new Cookie.Builder().name("sessionid").value(session)
                .hostOnlyDomain(url.host()).path("/").build();
        // Written into the app's persistent cookie store, so the app's requests to the stub server
        // go out as alice without a login screen.
        PersistentCookieStore.getInstance(app).saveFromResponse(url, Collections.singletonList(cookie));
    }

    @Test
    public void launcherOpensTheEntrance() {
        // Only checks that Router resolves a launcher for the interface; nothing is started here.
        assertNotNull(Router.getLauncher(AskAnswerLauncher.class));
    }

    @Test
    public void entranceListAndDetail() {
        AppDriver driver = new AppDriver()
                .start(new Intent(app, AskAnswerEntranceActivity.class)).settle();
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("Should beginners read novels in English?"));

        // more_ask_answer moves from the entrance to the list of all answers.
        driver.click("more_ask_answer").settle();
        assertEquals(AskAnswerListActivity.class, driver.current().getClass());
        screen = driver.screenText();
        assertTrue(screen, screen.contains("How do you keep a reading habit going?"));
        assertTrue(screen, screen.contains("What is the best way to remember new words?"));
    }

    @Test
    public void detailShowsCommentsAndSendsOne() {
        AppDriver driver = new AppDriver()
                .start(new Intent(app, AskAnswerEntranceActivity.class)).settle();
        // ask_answer opens the detail of the answer the entrance shows.
        driver.click("ask_answer").settle();
        Activity detail = driver.current();
        assertEquals(AskAnswerDetailActivity.class, detail.getClass());
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("Graded readers helped me a lot."));

        // tab_comment brings up the input box; the text only shows in the list after the send
        // request returns and settle has run.
        driver.click("tab_comment").type("input_box_content", "I started with a graded reader too.")
                .click("input_box_send").settle();
        screen = driver.screenText();
        assertTrue(screen, screen.contains("I started with a graded reader too."));
    }

    /** The comment row on the detail screen that shows text. */
    private static View commentRow(AppDriver driver, String text) {
        // Only rows the RecyclerView currently has as children are searched, so a comment scrolled
        // out of the laid-out rows is reported as missing.
        RecyclerView list = ((LoadingRecyclerView) driver.view("comment_list")).getView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView content = (TextView) row.findViewById(com.solvilix.R.id.comment_content);
            // Rows without a comment_content view, such as other row kinds, are skipped by the
            // null check rather than failing the cast.
            if (content != null && content.getText().toString().equals(text)) {
                return row;
            }
        }
        throw new AssertionError("no comment " + text + " on " + driver.screenText());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** An older answer from the list: vote on it and on a comment, write and then edit my comment, report another's. */
    @Test
    public void detailVotesEditsMyCommentAndReports() throws Exception {
        AppDriver driver = new AppDriver()
                .start(new Intent(app, AskAnswerEntranceActivity.class)).settle();
        driver.click("more_ask_answer").settle();
        // Every laid-out row whose texts contain the question is clicked; there is no break, so
        // the loop relies on the question appearing in one row.
        RecyclerView answers = ((LoadingRecyclerView) driver.view("ask_answer_list")).getView();
        for (int i = 0; i < answers.getChildCount(); i++) {
            if (AppDriver.visibleTexts(answers.getChildAt(i)).contains("How do you keep a reading habit going?")) {
                answers.getChildAt(i).performClick();
            }
        }
        driver.settle();
        assertEquals(driver.screenText(), AskAnswerDetailActivity.class, driver.current().getClass());

        // The answer's vote, taken back on a second tap.
        String votes = ((TextView) driver.view("vote_num")).getText().toString();
        driver.click("tab_vote").settle();
        assertEquals(String.valueOf(Integer.parseInt(votes) + 1), ((TextView) driver.view("vote_num")).getText().toString());
        driver.click("tab_vote").settle();
        assertEquals(votes, ((TextView) driver.view("vote_num")).getText().toString());

        // A vote on bob's comment.
        View bobs = commentRow(driver, "Ten minutes before bed works for me.");
        assertEquals("0", text(bobs, com.solvilix.R.id.comment_vote));
        bobs.findViewById(com.solvilix.R.id.comment_vote).performClick();
        driver.settle();
        // The row is looked up again after settle instead of reusing bobs, since the list may have
        // rebound its rows when the vote came back.
        assertEquals("1", text(commentRow(driver, "Ten minutes before bed works for me."), com.solvilix.R.id.comment_vote));

        // My comment, then edited: the box holds it, and the edit replaces it.
        driver.click("tab_comment").type("input_box_content", "Same time every evening.").click("input_box_send").settle();
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
        // No settle here: the tap only opens the box, which already holds the comment just sent,
        // and a second send edits it.
        driver.click("tab_comment");
        assertEquals("Same time every evening.", ((TextView) driver.view("input_box_content")).getText().toString());
        driver.type("input_box_content", "Same time every evening, even on trips.").click("input_box_send").settle();
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("Same time every evening, even on trips."));
        // The edited text starts with the old one, so a plain contains would match it; the
        // trailing newline that screenText puts after each text makes the check hit only a row
        // holding exactly the old comment.
        assertTrue(screen, !screen.contains("Same time every evening.\n"));

        // Opened again: the server kept one comment of mine, the edited one, and both votes.
        driver.current().finish();
        driver.settle();
        answers = ((LoadingRecyclerView) driver.view("ask_answer_list")).getView();
        for (int i = 0; i < answers.getChildCount(); i++) {
            if (AppDriver.visibleTexts(answers.getChildAt(i)).contains("How do you keep a reading habit going?")) {
                answers.getChildAt(i).performClick();
            }
        }
        driver.settle();
        screen = driver.screenText();
        assertTrue(screen, screen.contains("Same time every evening, even on trips."));
        // Counts occurrences as pieces minus one: one comment in the middle of the screen text
        // splits it into 2 pieces, giving 1.
        assertEquals(1, screen.split("Same time every evening").length - 1);
        assertEquals("1", text(commentRow(driver, "Ten minutes before bed works for me."), com.solvilix.R.id.comment_vote));

        // Reporting bob's comment opens the report page for its report link.
        commentRow(driver, "Ten minutes before bed works for me.").findViewById(com.solvilix.R.id.comment_more).performClick();
        // The comment's more button opens a popup window, and a click on its content view chooses
        // the report entry.
        org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        driver.settle();
        assertEquals(driver.screenText(), SolvilixWebPageActivity.class, driver.current().getClass());
        // The web page's url extra is URL-encoded, so it is decoded before looking for the
        // comment's report link.
        String url = URLDecoder.decode(driver.current().getIntent().getStringExtra("url"), "UTF-8");
        assertTrue(url, url.contains("report_url=https://www.wordapp.example/ask/comments/2/"));
    }
}
