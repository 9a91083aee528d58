/*
 * Drives the study room screens end to end under Robolectric against a freshly started stub
 * server. A user is logged in through AccountApi, and the study room is then entered either by
 * tapping a link inside the in-app web page or by starting StudyRoomHomeActivity directly. Each
 * test walks one user journey with AppDriver, calling settle() after each action so server replies
 * and screen changes land before the next assertion. It checks both what the screen shows and what
 * the server returns through StudyRoomService. The helpers find a list row by its shown text, open
 * a row's action sheet, make guide choices and send reports; all of them rely on setUp having
 * pointed the app at the new server.
 */
package com.solvilix.biz.studyroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.solvilix.R;
import com.solvilix.api.account.AccountApi;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.api.service.StudyRoomService;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.biz.common.cview.webview.X5ProgressBarWebView;
import com.solvilix.biz.profile.activity.ProfileActivity;
import com.solvilix.biz.report.SolvilixReportActivity;
import com.solvilix.biz.studyroom.discovery.activity.StudyRoomTagDetailActivity;
import com.solvilix.biz.studyroom.followlist.activity.StudyRoomFollowListActivity;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;
import com.solvilix.biz.studyroom.guide.activity.StudyRoomGuideActivity;
import com.solvilix.biz.studyroom.postread.activity.StudyRoomPostReadActivity;
import com.solvilix.biz.studyroom.userpost.activity.StudyRoomUserPostActivity;
import com.solvilix.biz.studyroom.home.activity.StudyRoomHomeActivity;
import com.solvilix.biz.studyroom.postwrite.activity.StudyRoomPostWriteActivity;
import com.solvilix.biz.web.PhoneInetAddresses;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestGallery;
import com.solvilix.stubserver.TestHttp;
import com.solvilix.stubserver.TestServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The study room against the stub server, reached as the app reaches it: a web page's /studyroom
 * link (WebUrlDispatcher → StudyRoomHandler → StudyRoomStatusHelper.enter).
 */
// A tall screen, so that the feed's rows all show.
@Config(qualifiers = "w360dp-h1600dp", shadows = PhoneInetAddresses.class)
@RunWith(RobolectricTestRunner.class)
public class StudyRoomJobsTest {

    /**
     * Started in setUp and stopped in stopServer around each test; its baseUrl builds the web page
     * address, the tapped study room links and the expected results.
     */
    private StubServer server;
    private Application app;

    /** A fresh server each test: the tests vote, delete and comment on the same seed posts. */
    @Before
    public void setUp() throws Exception {
        // Store.load() supplies the seed users and posts that the tests vote on, delete and
        // comment on.
        server = new StubServer(Store.load()).start();
        // The services keep the API of the first server they met (one test JVM runs many).
        TestServices.reset("com.solvilix.biz.common.api.service.StudyRoomService",
                "com.solvilix.biz.common.api.service.ReportService",
                "com.solvilix.biz.common.api.service.MediaService");
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        // Comes after start() so that the URL handed to AppDriver is the one of the server just
        // started.
        AppDriver.useServer(server.baseUrl());
        // Drops any session cookie from an earlier test, so the only session is the one logIn
        // creates.
        PersistentCookieStore.getInstance(app).removeAll();
    }

    @After
    public void stopServer() {
        // Each test has its own server, so each is stopped here whether the test passed or failed.
        server.stop();
    }

    /**
     * Logs in through the real AccountApi and blocks until the call emits, so the session cookie
     * is in place before any screen opens. It then saves a User with that id, name and string id
     * to UserPreferences, where postAction's failure message reads the id back; the ids used are 1
     * for alice and 2 for bob.
     */
    private void logIn(String username, String password, long userId) {
        // If the login call ends in an error, first() rethrows it and the test fails here.
        AccountApi.getInstance(app).login(username, password, "").toBlocking().first();
        User user = new User();
        user.userId = userId;
        user.userIdStr = String.valueOf(userId);
        user.username = username;
        UserPreferences.saveUser(app, user);
    }

    /** Taps a link to url in a web page of the app. */
    private AppDriver tapLinkInWebPage(String url) {
        // Opens the stub server's reading-week page in the in-app web page, so the link below is
        // taken from a real page screen.
        AppDriver phone = new AppDriver().start(SolvilixWebPageActivity.createIntent(app,
                server.baseUrl() + "web/pages/reading-week/")).settle();
        X5ProgressBarWebView webView = (X5ProgressBarWebView) phone.current().findViewById(R.id.web_view);
        // A real WebView asks this client about every tapped link; calling it directly does the
        // same under Robolectric.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A true result means the app handled the URL itself instead of loading it in the page,
        // which is what starts the study room screens.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        // Settling lets the screen started by the link become phone.current() for the caller.
        return phone.settle();
    }

    /**
     * Clicks one item of the guide's current list as a tap would. performItemClick needs a row
     * view, so one is built through the adapter, and the position is also passed as the id.
     */
    private static void choose(AppDriver phone, int position) {
        ListView list = (ListView) phone.view("list_studyroom_guide_choices");
        // Each choice replaces the list with the next question's choices, so the same position can
        // mean different things in successive calls.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        phone.settle();
    }

    @Test
    public void guideComesOnceThenTheFeed() {
        // As bob (id 2), the first entry opens the guide instead of the feed.
        logIn("bob", "bob123", 2);
        AppDriver phone = tapLinkInWebPage(server.baseUrl() + "studyroom");
        assertEquals(phone.screenText(), StudyRoomGuideActivity.class, phone.current().getClass());

        choose(phone, 3);           // level: 大学
        choose(phone, 3);           // grade group: 大学
        choose(phone, 1);           // grade: 大二
        // Next after the grade leads to the school step, which is still a guide screen, as the
        // assert checks.
        phone.click("tv_studyroom_guide_next").settle();
        assertTrue(phone.screenText(), phone.current() instanceof StudyRoomGuideActivity);
        // The school is searched as it is typed; the suggestion is taken.
        AutoCompleteTextView school = (AutoCompleteTextView) phone.view("edit_studyroom_guide_school");
        school.setText("Lake");
        // This settle lets the school search reply fill the adapter; getItem(0) below would fail
        // on an empty one.
        phone.settle();
        school.setText(school.getAdapter().getItem(0).toString());
        phone.settle();
        // The two further Next taps finish the guide and land on the home feed.
        phone.click("tv_studyroom_guide_next").settle();
        phone.click("tv_studyroom_guide_next").settle();
        assertEquals(phone.screenText(), StudyRoomHomeActivity.class, phone.current().getClass());
        // The profile keeps bob's gender (男) and has the school with its id.
        StudyRoomProfile profile = StudyRoomService.getInstance(app).fetchUserProfile("2").toBlocking().first();
        assertEquals(Integer.valueOf(1), profile.gender);
        assertEquals("Lakeside University", profile.schoolName);
        assertEquals("4", profile.schoolId);

        // Entered again: the server now knows the study room is set up, so the feed opens.
        phone = tapLinkInWebPage(server.baseUrl() + "studyroom");
        assertEquals(phone.screenText(), StudyRoomHomeActivity.class, phone.current().getClass());
        // The seed post's text in the feed shows that the feed was loaded, not just that the
        // activity opened.
        String feed = phone.screenText();
        assertTrue(feed, feed.contains("Tip: read the same article twice"));
    }

    /**
     * The write screen holds its content as a vertical list of items, and the first one is the
     * text box that the draft and typed text go into. The cast fails if the first item is not an
     * EditText.
     */
    private static EditText firstTextBox(AppDriver phone) {
        return (EditText) ((LinearLayout) phone.view("layout_studyroom_post_write_items")).getChildAt(0);
    }

    @Test
    public void aPostIsWrittenFromTheFeedKeptAsDraftAndRefusedWhenEmpty() throws Exception {
        // As alice (id 1), whose seed posts include the one deleted in later tests.
        logIn("alice", "alice123", 1);
        AppDriver phone = new AppDriver().start(new Intent(app, StudyRoomHomeActivity.class)).settle();
        // The floating button on the feed opens the write screen.
        phone.click("fab_studyroom_home_post").settle();
        assertEquals(phone.screenText(), StudyRoomPostWriteActivity.class, phone.current().getClass());

        // Nothing written: the server refuses it and the screen stays.
        shadowOf(phone.current()).clickMenuItem(R.id.send);
        phone.settle();
        // ShadowToast reports only the most recent toast, so each toast check has to follow its
        // action directly.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.current() instanceof StudyRoomPostWriteActivity);

        // Left with text: kept as a draft, and there again on the next visit.
        firstTextBox(phone).setText("Finished chapter three today.");
        // Leaving with text in the box raises a dialog, and pressing its positive button is what
        // keeps the draft and returns to the feed.
        phone.current().onBackPressed();
        phone.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
        assertEquals(phone.screenText(), StudyRoomHomeActivity.class, phone.current().getClass());
        phone.click("fab_studyroom_home_post").settle();
        // Reopening the write screen must show the kept draft in its first box.
        assertEquals("Finished chapter three today.", firstTextBox(phone).getText().toString());

        // A picture from the phone's gallery goes below the text.
        TestGallery.holdPicture(64, 48, Color.BLUE);
        shadowOf(phone.current()).clickMenuItem(R.id.studyroom_post_write_image);
        // The image menu item starts a picker for a result. The test answers that same intent with
        // RESULT_OK and an images-collection URI, as the gallery would.
        Intent pick = shadowOf(phone.current()).getNextStartedActivityForResult().intent;
        shadowOf(phone.current()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        phone.settle();
        // Sending now has both text and a picture, and on success the screen returns to the feed.
        shadowOf(phone.current()).clickMenuItem(R.id.send);
        phone.settle();
        assertEquals(phone.screenText(), StudyRoomHomeActivity.class, phone.current().getClass());
        // The post's picture, read back through the address it carries, is the file that was sent.
        StudyRoomPost sent = StudyRoomService.getInstance(app).fetchUserPosts("1", 1, 10).toBlocking().first().objects.get(0);
        // Exactly one file in the cache directory starts with luban_. That is the file sent, and
        // its bytes must equal those the server returns at the post's first image URL.
        File[] uploaded = app.getCacheDir().listFiles((dir, name) -> name.startsWith("luban_"));
        assertEquals(1, uploaded.length);
        assertArrayEquals(Files.readAllBytes(uploaded[0].toPath()),
                TestHttp.readBytes(new URL(sent.imagesUrls.get(0).url).openStream()));
        // Sent: the feed has it (a fresh feed, from the server) as text with its picture, and the
        // draft is gone.
        phone = new AppDriver().start(new Intent(app, StudyRoomHomeActivity.class)).settle();
        assertTrue(phone.screenText(), phone.screenText().contains("Finished chapter three today."));
        // The row must show plain text: a raw <p> tag in the screen text fails here.
        assertTrue(phone.screenText(), !phone.screenText().contains("<p>"));
        View pictures = row(phone, "Finished chapter three today.").findViewById(R.id.layout_studyroom_post_images);
        // One child in the row's picture area, for the one picture sent.
        assertEquals(1, ((ViewGroup) pictures).getChildCount());
        phone.click("fab_studyroom_home_post").settle();
        // An empty first box on the next visit shows that sending removed the draft.
        assertEquals("", firstTextBox(phone).getText().toString());
        // Closing the write screen makes the feed current again, so row() searches it.
        phone.current().finish();
        phone.settle();

        // Read, the post is as it was written: the text, then the picture.
        row(phone, "Finished chapter three today.").performClick();
        phone.settle();
        assertEquals(phone.screenText(), StudyRoomPostReadActivity.class, phone.current().getClass());
        ViewGroup post = (ViewGroup) phone.view("layout_studyroom_post_read_content");
        // Two children in order: the text first, then an ImageView whose non-null drawable shows
        // the picture was loaded.
        assertEquals(2, post.getChildCount());
        assertEquals("Finished chapter three today.", ((TextView) post.getChildAt(0)).getText().toString());
        assertTrue(post.getChildAt(1) instanceof ImageView);
        assertNotNull(((ImageView) post.getChildAt(1)).getDrawable());
    }

    /** The list row (a RecyclerView's child) on the screen that shows a text holding text. */
    private static View row(AppDriver phone, String text) {
        // Starting from the decor view covers the whole window, including dialogs' parent activity
        // content but not the dialogs themselves.
        View found = shownText(phone.current().getWindow().getDecorView(), text);
        // If nothing shown holds the text, the failure message carries the screen text.
        assertTrue(phone.screenText(), found != null);
        // Climbs from the matched TextView to the ancestor whose parent is the RecyclerView, which
        // is the row view itself; if there is no such ancestor the climb reaches a non-View parent
        // and the cast throws.
        while (!(found.getParent() instanceof RecyclerView)) {
            found = (View) found.getParent();
        }
        return found;
    }

    /**
     * Depth-first search in child order. Hidden subtrees are skipped, so text in an unselected tab
     * or a gone view does not match. contains() lets a partial match count, and the first match
     * found wins; null means no shown TextView holds the text.
     */
    private static View shownText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String voteText(AppDriver phone, String post) {
        // The label switches between the voted and unvoted forms, each followed by the count, so
        // one string shows both state and number.
        return ((TextView) row(phone, post).findViewById(R.id.tv_studyroom_post_vote)).getText().toString();
    }

    /** Taps the row's ··· button and then the item labelled label in the sheet that opens. */
    private static void postAction(AppDriver phone, String post, String label) {
        // The more button opens a sheet that is the latest AlertDialog, whose list holds the
        // post's actions.
        row(phone, post).findViewById(R.id.iv_studyroom_post_more).performClick();
        phone.settle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<String>();
        // Items are compared in order and the first equal label is clicked; the labels seen are
        // gathered only for the failure message.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            labels.add(items.getAdapter().getItem(i).toString());
            if (label.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                phone.settle();
                return;
            }
        }
        // The current user id is in the message because the actions offered can differ between
        // one's own post and another's.
        throw new AssertionError("no " + label + " among the post's actions " + labels + " as user "
                + UserPreferences.getUserIdString(phone.current()));
    }

    /** The menu on the screen's tool bar. */
    private static android.view.Menu menu(AppDriver phone) {
        // The toolbar's menu lets tests check which post items are visible before clicking them.
        return ((android.support.v7.widget.Toolbar) phone.view("toolbar_base")).getMenu();
    }

    private static void selectTab(AppDriver phone, int position) {
        ((TabLayout) phone.view("tabs_studyroom_home")).getTabAt(position).select();
        // Settling lets the newly selected tab load and show its list.
        phone.settle();
    }

    /** Chooses the report reason at position and sends it. */
    private static void report(AppDriver phone, int position) {
        // The report screen must be current before its reasons can be read.
        assertEquals(phone.screenText(), SolvilixReportActivity.class, phone.current().getClass());
        // The reasons list is the RecyclerView inside the LoadingRecyclerView;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and the
        // click then throws.
        RecyclerView reasons = ((com.solvilix.biz.common.cview.loading.LoadingRecyclerView) phone.view("list")).getView();
        reasons.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(phone.current()).clickMenuItem(R.id.send);
        phone.settle();
        // The sent report ends with the reported toast.
        assertEquals("已举报", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void actsOnPostsInTheFeedAndOnTheReadingScreen() {
        // As alice: "Bus words" is bob's post, which alice has already voted on in the seed data.
        logIn("alice", "alice123", 1);
        AppDriver phone = new AppDriver().start(new Intent(app, StudyRoomHomeActivity.class)).settle();

        // Take back the vote on bob's post, and vote again.
        assertEquals("已赞 1", voteText(phone, "Bus words"));
        // The vote label toggles, taking the vote back and lowering the count from 1 to 0; a
        // second tap restores both.
        row(phone, "Bus words").findViewById(R.id.tv_studyroom_post_vote).performClick();
        phone.settle();
        assertEquals("赞 0", voteText(phone, "Bus words"));
        row(phone, "Bus words").findViewById(R.id.tv_studyroom_post_vote).performClick();
        phone.settle();
        assertEquals("已赞 1", voteText(phone, "Bus words"));

        // Collected: the third tab (the collection) has it, and it leaves when uncollected there.
        postAction(phone, "Bus words", "收藏");
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // Tab index 2 is the collection.
        selectTab(phone, 2);
        assertTrue(phone.screenText(), phone.screenText().contains("Bus words"));
        assertTrue(phone.screenText(), !phone.screenText().contains("My first week"));
        postAction(phone, "Bus words", "取消收藏");
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        // Going to tab 0 and back to tab 2 shows the collection again, now without the uncollected
        // post.
        selectTab(phone, 0);
        selectTab(phone, 2);
        assertTrue(phone.screenText(), !phone.screenText().contains("Bus words"));
        // The empty collection's note goes with its tab.
        assertTrue(phone.screenText(), phone.screenText().contains("还没有热门帖子"));
        selectTab(phone, 0);
        assertTrue(phone.screenText(), !phone.screenText().contains("还没有热门帖子"));

        // Another's post is reported with a reason; one's own is deleted.
        postAction(phone, "Bus words", "举报");
        // Reports bob's post with reason 1 and then returns to the feed.
        report(phone, 1);
        assertEquals(StudyRoomHomeActivity.class, phone.current().getClass());
        // Deletion is offered here because this post is alice's own.
        postAction(phone, "Tip: read the same article twice", "删除");
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.screenText(), !phone.screenText().contains("Tip: read the same article twice"));
        // A new home screen checks the deletion against the server, not just the local list.
        phone = new AppDriver().start(new Intent(app, StudyRoomHomeActivity.class)).settle();
        assertTrue(phone.screenText(), !phone.screenText().contains("Tip: read the same article twice"));

        // The reading screen: vote, report another's post, delete one's own.
        row(phone, "Bus words").performClick();
        phone.settle();
        assertEquals(phone.screenText(), StudyRoomPostReadActivity.class, phone.current().getClass());
        assertEquals("已赞", ((TextView) phone.view("tv_studyroom_post_read_vote")).getText().toString());
        phone.click("tv_studyroom_post_read_vote").settle();
        assertEquals("赞", ((TextView) phone.view("tv_studyroom_post_read_vote")).getText().toString());
        assertTrue(menu(phone).findItem(R.id.menu_studyroom_post_report).isVisible());
        // The report item on the reading screen leads to the same report screen, this time with
        // reason 0.
        shadowOf(phone.current()).clickMenuItem(R.id.menu_studyroom_post_report);
        phone.settle();
        report(phone, 0);
        // Back on the feed, the row shows the vote that was taken back on the reading screen.
        phone.current().finish();
        phone.settle();
        assertEquals("赞 0", voteText(phone, "Bus words"));

        // "My first week" is alice's own post, so its reading screen offers delete rather than
        // report.
        row(phone, "My first week").performClick();
        phone.settle();
        assertTrue(menu(phone).findItem(R.id.menu_studyroom_post_delete).isVisible());
        shadowOf(phone.current()).clickMenuItem(R.id.menu_studyroom_post_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
        assertEquals(phone.screenText(), StudyRoomHomeActivity.class, phone.current().getClass());
        // A fresh feed confirms that the server no longer lists the post.
        phone = new AppDriver().start(new Intent(app, StudyRoomHomeActivity.class)).settle();
        assertTrue(phone.screenText(), !phone.screenText().contains("My first week"));
    }

    @Test
    public void readsAPostWithItsCommentsAndRepliesAndOpensItsTag() {
        // As bob, commenting on alice's post.
        logIn("bob", "bob123", 2);
        AppDriver phone = new AppDriver().start(new Intent(app, StudyRoomHomeActivity.class)).settle();
        row(phone, "My first week").performClick();
        phone.settle();
        assertEquals(phone.screenText(), StudyRoomPostReadActivity.class, phone.current().getClass());
        String screen = phone.screenText();
        assertTrue(screen, screen.contains("Seven days of reading in a row, forty new words."));

        // Types into the comment box and sends it; the sent toast confirms the server accepted it.
        phone.type("et_studyroom_post_read_comment", "Well done, keep going!").click("tv_studyroom_post_read_send").settle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // Tapping the new comment opens a dialog whose reply item points the comment box at that
        // comment, so the next send is a reply.
        row(phone, "Well done, keep going!").performClick();
        phone.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_studyroom_list_more_replay).performClick();
        phone.settle();
        phone.type("et_studyroom_post_read_comment", "Thanks, I will.").click("tv_studyroom_post_read_send").settle();
        screen = phone.screenText();
        assertTrue(screen, screen.contains("Well done, keep going!"));
        assertTrue(screen, screen.contains("Thanks, I will."));

        // Opened again, the server has both.
        phone.current().finish();
        phone.settle();
        row(phone, "My first week").performClick();
        phone.settle();
        screen = phone.screenText();
        assertTrue(screen, screen.contains("Thanks, I will."));

        // The post's tag lists the tag's posts.
        View tag = ((ViewGroup) phone.view("layout_studyroom_post_read_tags")).getChildAt(0);
        tag.performClick();
        phone.settle();
        assertEquals(phone.screenText(), StudyRoomTagDetailActivity.class, phone.current().getClass());
        screen = phone.screenText();
        assertTrue(screen, screen.contains("My first week"));
        assertTrue(screen, screen.contains("Bus words"));
        // The tag's list holds these two posts and not the third seed post.
        assertTrue(screen, !screen.contains("Tip: read the same article twice"));

        // A web page's links open a tag and a post by their ids.
        phone = tapLinkInWebPage(server.baseUrl() + "studyroom/tags/8");
        assertEquals(phone.screenText(), StudyRoomTagDetailActivity.class, phone.current().getClass());
        screen = phone.screenText();
        assertTrue(screen, screen.contains("Bus words"));
        assertTrue(screen, !screen.contains("My first week"));
        // Its row's first tag is another one, which the same screen then shows.
        row(phone, "Bus words").findViewById(R.id.tv_studyroom_post_tag).performClick();
        phone.settle();
        assertTrue(phone.screenText(), phone.screenText().contains("My first week"));
        // Post 101 is "My first week", so the reply written above shows there.
        phone = tapLinkInWebPage(server.baseUrl() + "studyroom/posts/101");
        assertEquals(phone.screenText(), StudyRoomPostReadActivity.class, phone.current().getClass());
        assertTrue(phone.screenText(), phone.screenText().contains("Thanks, I will."));
    }

    @Test
    public void aVoteOnAnotherPostLeavesTheReadPostsVoteAsItWas() {
        logIn("alice", "alice123", 1);
        AppDriver phone = new AppDriver().start(new Intent(app, StudyRoomHomeActivity.class)).settle();
        row(phone, "My first week").performClick();
        phone.settle();
        // Kept so that, after two screens are closed, the test can check that this very activity
        // is current again.
        Activity first = phone.current();
        assertEquals("已赞", ((TextView) phone.view("tv_studyroom_post_read_vote")).getText().toString());

        // From its tag, the other post of the tag is read and its vote taken back.
        ((ViewGroup) phone.view("layout_studyroom_post_read_tags")).getChildAt(0).performClick();
        phone.settle();
        row(phone, "Bus words").performClick();
        phone.settle();
        phone.click("tv_studyroom_post_read_vote").settle();
        assertEquals("赞", ((TextView) phone.view("tv_studyroom_post_read_vote")).getText().toString());
        // The first finish closes the second reading screen and the second closes the tag list.
        phone.current().finish();
        phone.settle();
        phone.current().finish();
        phone.settle();

        assertEquals(first, phone.current());
        // The first post still shows its vote, even though a vote was taken back on another post
        // in between.
        assertEquals("已赞", ((TextView) phone.view("tv_studyroom_post_read_vote")).getText().toString());
    }

    @Test
    public void aUsersPostsFollowersAndFollowingFromTheProfile() {
        logIn("bob", "bob123", 2);
        AppDriver phone = new AppDriver().start(new Intent(app, StudyRoomHomeActivity.class)).settle();
        // Tapping the author area of alice's post opens her profile.
        row(phone, "My first week").findViewById(R.id.layout_studyroom_post_user).performClick();
        phone.settle();
        assertEquals(phone.screenText(), ProfileActivity.class, phone.current().getClass());

        // The posts entry lists only that user's posts, so bob's "Bus words" is absent.
        phone.click("layout_studyroom_profile_post").settle();
        assertEquals(phone.screenText(), StudyRoomUserPostActivity.class, phone.current().getClass());
        String screen = phone.screenText();
        assertTrue(screen, screen.contains("My first week"));
        assertTrue(screen, !screen.contains("Bus words"));
        phone.current().finish();
        phone.settle();

        // Alice's followers include Bob, but her following list does not.
        phone.click("layout_studyroom_profile_follower").settle();
        assertEquals(phone.screenText(), StudyRoomFollowListActivity.class, phone.current().getClass());
        assertTrue(phone.screenText(), phone.screenText().contains("Bob"));
        phone.current().finish();
        phone.settle();

        phone.click("layout_studyroom_profile_following").settle();
        assertEquals(phone.screenText(), StudyRoomFollowListActivity.class, phone.current().getClass());
        assertTrue(phone.screenText(), !phone.screenText().contains("Bob"));
    }
}
