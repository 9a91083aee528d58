/*
 * Drives the intensive-reading screens in Robolectric against a stub server, then reads the saved
 * answers back through the app's own ArticleService to see how the server scored each pick. Each
 * test logs in as alice, starts HomeActivity or IntensiveReadingActivity on one chapter, opens the
 * question panel by clicking its drag container, taps options by their visible text and finishes
 * the chapter to reach IntensiveReadingAnlsActivity. All tests of the class share one server,
 * which is started and stopped around them; setUp points the driver and both HTTP clients at it
 * before each test. The helpers walk the view tree recursively to find texts, option circles and
 * the question pager's visible page.
 */
package com.solvilix.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.app.BaseApplication;
import com.solvilix.http.APIClient;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.action.panel.OptionCircleView;
import com.solvilix.reader.common.api.client.ArticleService;
import com.solvilix.reader.fragment.HomeFragment;
import com.solvilix.reader.fragment.UserBookFragment;
import com.solvilix.reader.model.UserAnswers;
import com.solvilix.reader.view.BracketQuestionView;
import com.solvilix.reader.view.ColumnHighlightView;
import com.solvilix.reader.view.NumberHighlightView;
import com.solvilix.reader.view.ParagraphTitleView;
import com.solvilix.reader.view.QuizHighlightLayout;
import com.solvilix.reader.view.ScrollToMatchView;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestServices;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Intensive reading from the shelf against the stub server: the intensive book opens its quiz
 * chapter; one question answered right and one wrong, "finish" ends the chapter on the server,
 * which scores the answers, and the chapter opens in the analysis screen with the right answers
 * and the wrong pick coloured apart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class IntensiveReadingTest {

    /**
     * Ids the first test expects: the chapter that the shelf's book opens on, and its two quizzes,
     * which the server's saved answers are matched against.
     */
    private static final long CHAPTER = 20101;
    private static final long QUIZ_1 = 2010101;
    private static final long QUIZ_2 = 2010102;

    private static StubServer server;
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        // The store is loaded as it is and no user is added, so login("alice") relies on it
        // already holding alice with the password "alice123".
        server = new StubServer(Store.load()).start();
        // Done after start() so that the rebound services take this running server's API.
        resetServices();
    }

    /** The app's Retrofit services keep the API of the first server they met: bind them anew. */
    private static void resetServices() throws Exception {
        TestServices.reset("com.solvilix.reader.common.api.client.ArticleService",
                "com.solvilix.reader.common.api.client.ReadingService");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        // Reset again once the server is down, so that a later test class does not keep services
        // bound to this stopped one.
        resetServices();
    }

    @Before
    public void setUp() {
        // The application context whose cookie store both clients share below.
        app = RuntimeEnvironment.getApplication();
        AppDriver.useServer(server.baseUrl());
        // With one cookie store behind both clients, whatever the login sets also goes with the
        // activity's requests and with the test's own ArticleService calls.
        APIClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        ReaderClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
    }

    @Test
    public void answersAreScoredOnFinishingAndTheAnalysisColoursRightAndWrong() {
        login("alice");
        AppDriver driver = new AppDriver().start(new Intent(app, HomeActivity.class)).settle();
        // The shelf's intensive list, found inside the UserBookFragment that shelf() returns.
        RecyclerView intensive = (RecyclerView) shelf(driver).findViewById(id("intensive_books_list"));
        View book = null;
        // Only rows that are laid out are searched (getChildCount, not the adapter's count), so
        // the book's row must be on screen; when several rows match, the last one is kept.
        for (int i = 0; i < intensive.getChildCount(); i++) {
            if (findText(intensive.getChildAt(i), "四级阅读精练（一）") != null) {
                book = intensive.getChildAt(i);
            }
        }
        assertNotNull(driver.screenText(), book);
        book.performClick();
        driver.settle();
        assertTrue(driver.screenText(), driver.current() instanceof IntensiveReadingActivity);
        // The chapter is not yet finished, so it has to open in the reading screen and not in the
        // analysis one.
        assertFalse(driver.current() instanceof IntensiveReadingAnlsActivity);
        assertEquals(CHAPTER, ((IntensiveReadingActivity) driver.current()).getCurrentArticleId());

        // Quiz 1 answered right (A), quiz 2 wrong (A; B is right).
        driver.click("action_panel_drag_container").settle();
        // The decor view is searched so that the opened panel is covered as well as the page.
        View root = driver.current().getWindow().getDecorView();
        pick(driver, root, "How cities grow and how they stay pleasant");
        pick(driver, root, "They sell them");

        // Finishing sends the answers for scoring and moves on to the analysis screen.
        driver.click("finish_reading").settle();
        assertTrue(driver.screenText(), driver.current() instanceof IntensiveReadingAnlsActivity);
        // On the analysis screen the finish button is hidden.
        assertEquals(View.GONE, driver.view("finish_reading").getVisibility());

        // The server scored them: one of two right.
        UserAnswers answers = ArticleService.getInstance(app).getUserAnswers(CHAPTER).toBlocking().first();
        assertEquals(1, answers.correctNum);
        assertEquals(2, answers.quizNum);
        // Each saved answer must belong to one of the two quizzes, and only quiz 1's may be
        // correct.
        for (UserAnswers.Answer answer : answers.answers) {
            assertEquals(answer.quizId == QUIZ_1, answer.isCorrect);
            assertTrue(answer.quizId == QUIZ_1 || answer.quizId == QUIZ_2);
        }

        // The analysis: each right answer marked right (34), the wrong pick wrong (35), the others
        // plain (32); then the question numbers, quiz 1 right and quiz 2 wrong.
        driver.click("action_panel_drag_container").settle();
        // States are gathered depth-first in view order, so the string below fixes both the values
        // and their order.
        List<Integer> states = new ArrayList<>();
        collectStates(driver.view("question_panel_layout"), states);
        // Traced: quiz 1's options A, B, C give 34, 32, 32; quiz 2's give 35 (A, the wrong pick),
        // 34 (B, right), 32; then the two question numbers give 34 and 35.
        assertEquals("[34, 32, 32, 35, 34, 32, 34, 35]", String.valueOf(states));
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("What is the text mainly about?"));
    }

    /**
     * A multiple-choice question (kind 10): each tap toggles an option; it is right only with
     * every right option picked and no other.
     */
    @Test
    public void aMultipleChoiceIsRightOnlyWithEveryRightOption() {
        login("alice");
        AppDriver driver = new AppDriver().start(IntensiveReadingActivity.createIntent(app, "四级阅读精练（二）", 202, 0, 20201, false)).settle();
        driver.click("action_panel_drag_container").settle();
        View root = driver.current().getWindow().getDecorView();
        // Multiple-choice picks are saved as the picked options' ids joined by commas: A then B
        // gives "7,8", which is wrong because B is not a right option.
        pick(driver, root, "Sleeping well");
        pick(driver, root, "Staying up late to study");
        assertEquals("7,8", saved(20201, 2020101));
        assertEquals(Boolean.FALSE, correct(20201, 2020101));
        // B off again, C on: both right ones.
        pick(driver, root, "Staying up late to study");
        pick(driver, root, "Letting the brain sort the day while asleep");
        assertEquals("7,9", saved(20201, 2020101));
        assertEquals(Boolean.TRUE, correct(20201, 2020101));

        driver.click("finish_reading").settle();
        assertTrue(driver.screenText(), driver.current() instanceof IntensiveReadingAnlsActivity);
        driver.click("action_panel_drag_container").settle();
        assertTrue(driver.screenText(), driver.screenText().contains("Which two does the text say help you remember what you learned?"));
    }

    /** A cloze (kind 1): the blank in the text is filled with the picked word. */
    @Test
    public void aClozeBlankTakesThePickedWord() {
        login("alice");
        AppDriver driver = new AppDriver().start(IntensiveReadingActivity.createIntent(app, "四级阅读精练（二）", 202, 0, 20202, false)).settle();
        ViewGroup text = (ViewGroup) driver.view("article_text_container");
        // The class name in the message shows which view the chapter's text was rendered with when
        // the check fails.
        assertTrue(text.getChildAt(0).getClass().getName(), text.getChildAt(0) instanceof QuizHighlightLayout);
        driver.click("action_panel_drag_container").settle();
        View root = driver.current().getWindow().getDecorView();
        pick(driver, root, "breaks");
        // A cloze keeps only one choice: "breaks" saves 12, then "makes" replaces it with 11, and
        // the last pick is the one scored.
        assertEquals("12", saved(20202, 2020201));
        assertEquals(Boolean.FALSE, correct(20202, 2020201));
        pick(driver, root, "makes");
        assertEquals("11", saved(20202, 2020201));
        assertEquals(Boolean.TRUE, correct(20202, 2020201));

        driver.click("finish_reading").settle();
        assertTrue(driver.screenText(), driver.current() instanceof IntensiveReadingAnlsActivity);
        text = (ViewGroup) driver.view("article_text_container");
        // The analysis screen renders the text with the same blank layout.
        assertTrue(text.getChildAt(0) instanceof QuizHighlightLayout);
    }

    /** Paragraph titles (kind 5): one title question per paragraph, answered in turn. */
    @Test
    public void paragraphTitlesAreAnsweredOneParagraphAfterAnother() {
        login("alice");
        AppDriver driver = new AppDriver().start(IntensiveReadingActivity.createIntent(app, "四级阅读精练（二）", 202, 0, 20203, false)).settle();
        ViewGroup text = (ViewGroup) driver.view("article_text_container");
        assertTrue(text.getChildAt(0).getClass().getName(), text.getChildAt(0) instanceof ParagraphTitleView);
        driver.click("action_panel_drag_container").settle();
        View root = driver.current().getWindow().getDecorView();
        pick(driver, root, "Why sleep matters");
        // The first pick is saved on the first paragraph's quiz and the second pick on the next
        // one, so answering a title moves the panel on to the next paragraph's question.
        assertEquals("14", saved(20203, 2020301));
        pick(driver, root, "Help from daylight");
        assertEquals("15", saved(20203, 2020302));
        assertEquals(Boolean.TRUE, correct(20203, 2020301));
        assertEquals(Boolean.TRUE, correct(20203, 2020302));

        driver.click("finish_reading").settle();
        assertTrue(driver.screenText(), driver.current() instanceof IntensiveReadingAnlsActivity);
    }

    /** Insert text (kind 7): the sentence goes at one of the marked places in the text. */
    @Test
    public void anInsertedSentenceGoesAtThePickedPlace() {
        login("alice");
        AppDriver driver = new AppDriver().start(IntensiveReadingActivity.createIntent(app, "四级阅读精练（二）", 202, 0, 20204, false)).settle();
        driver.click("action_panel_drag_container").settle();
        View root = driver.current().getWindow().getDecorView();
        assertTrue(driver.screenText(), driver.screenText().contains("This is why a good night before a test matters."));
        // The bracketed place labels are the option texts that the panel shows.
        pick(driver, root, "[A]");
        assertEquals("17", saved(20204, 2020401));
        assertEquals(Boolean.FALSE, correct(20204, 2020401));
        pick(driver, root, "[C]");
        assertEquals("19", saved(20204, 2020401));
        assertEquals(Boolean.TRUE, correct(20204, 2020401));

        driver.click("finish_reading").settle();
        assertTrue(driver.screenText(), driver.current() instanceof IntensiveReadingAnlsActivity);
    }

    /**
     * The kinds answered on a shared bank or by place: banked cloze (3), paragraph sorting (6),
     * sentence cloze (8) and paragraph matching (9). Each is answered wrong, then right, and the
     * server scores the saved answer each time; a finished chapter opens in the analysis screen.
     */
    @Test
    public void bankedClozeSortingSentenceClozeAndMatchingAreScored() {
        login("alice");
        // Banked cloze: one word bank fills the numbered blanks in turn.
        AppDriver driver = open(20205, ColumnHighlightView.class);
        View root = driver.current().getWindow().getDecorView();
        pick(driver, root, "friend");
        assertEquals("21", saved(20205, 2020501));
        assertEquals(Boolean.FALSE, correct(20205, 2020501));
        // Picking the same bank word again takes it out of the first blank (nothing is saved for
        // it) and places it in the second blank, where it is right.
        pick(driver, root, "friend");
        assertEquals(null, saved(20205, 2020501));
        assertEquals("21", saved(20205, 2020502));
        assertEquals(Boolean.TRUE, correct(20205, 2020502));
        finish(driver);

        // Sentence cloze: the picked sentence goes into the numbered gap.
        driver = open(20207, NumberHighlightView.class);
        root = driver.current().getWindow().getDecorView();
        pick(driver, root, "Cities are noisy at night.");
        assertEquals("31", saved(20207, 2020701));
        assertEquals(Boolean.FALSE, correct(20207, 2020701));
        // Only the second gap's score is checked, because the second pick lands on the next
        // numbered gap.
        pick(driver, root, "So a good night is worth more than an extra hour of reading.");
        assertEquals(Boolean.TRUE, correct(20207, 2020702));
        finish(driver);

        // Paragraph matching: each statement is matched to a paragraph.
        driver = open(20208, ScrollToMatchView.class);
        root = driver.current().getWindow().getDecorView();
        // Here a pick saves the paragraph's id, 40 for A, on the statement being matched.
        pick(driver, root, "段落A");
        assertEquals("40", saved(20208, 2020801));
        assertEquals(Boolean.FALSE, correct(20208, 2020801));
        pick(driver, root, "段落B");
        assertEquals(Boolean.TRUE, correct(20208, 2020802));
        finish(driver);

        // Paragraph sorting: B is given first; A then C fill the open places (wrong), taken back
        // and placed C then A (right).
        driver = open(20206, BracketQuestionView.class);
        root = driver.current().getWindow().getDecorView();
        // Circles are tapped in a row and the driver settles once after both; A goes to the first
        // open place (saved as 50) and C to the next, which makes both places wrong.
        circle(root, "A").performClick();
        circle(root, "C").performClick();
        driver.settle();
        assertEquals("50", saved(20206, 2020602));
        assertEquals(Boolean.FALSE, correct(20206, 2020602));
        assertEquals(Boolean.FALSE, correct(20206, 2020603));
        // Tapping placed circles again takes them back, leaving nothing saved for the first open
        // place.
        circle(root, "A").performClick();
        circle(root, "C").performClick();
        driver.settle();
        assertEquals(null, saved(20206, 2020602));
        // The order C then A fills the two open places rightly.
        circle(root, "C").performClick();
        circle(root, "A").performClick();
        driver.settle();
        assertEquals(Boolean.TRUE, correct(20206, 2020602));
        assertEquals(Boolean.TRUE, correct(20206, 2020603));
        finish(driver);
    }

    /**
     * Opens one chapter of book 202 directly, asserts that the text container's first child is of
     * the expected kind, opens the question panel and hands back the driver.
     */
    private AppDriver open(long chapter, Class<? extends View> view) {
        AppDriver driver = new AppDriver().start(IntensiveReadingActivity.createIntent(app, "四级阅读精练（二）", 202, 0, chapter, false)).settle();
        ViewGroup text = (ViewGroup) driver.view("article_text_container");
        assertTrue(driver.screenText(), text.getChildCount() > 0 && view.isInstance(text.getChildAt(0)));
        driver.click("action_panel_drag_container").settle();
        return driver;
    }

    /**
     * The panel is opened on the analysis screen as well, so that its questions are laid out.
     */
    private static void finish(AppDriver driver) {
        driver.click("finish_reading").settle();
        assertTrue(driver.screenText(), driver.current() instanceof IntensiveReadingAnlsActivity);
        driver.click("action_panel_drag_container").settle();
    }

    /** A visible option circle of the sorting panel with this code. */
    private static View circle(View view, String code) {
        // Depth-first, the first shown circle whose text equals the code wins; hidden circles are
        // skipped and null comes back when none matches.
        if (view instanceof OptionCircleView && code.equals(String.valueOf(((TextView) view).getText())) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = circle(((ViewGroup) view).getChildAt(i), code);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Asks the server again on each call; null means no answer is saved for that quiz, which is
     * how the tests see a pick taken back.
     */
    private String saved(long chapter, long quiz) {
        for (UserAnswers.Answer answer : ArticleService.getInstance(app).getUserAnswers(chapter).toBlocking().first().answers) {
            if (answer.quizId == quiz) {
                return answer.choiceId;
            }
        }
        return null;
    }

    /**
     * Returns the boxed flag, so a missing answer (null) stays apart from a wrong one (FALSE) in
     * assertEquals.
     */
    private Boolean correct(long chapter, long quiz) {
        for (UserAnswers.Answer answer : ArticleService.getInstance(app).getUserAnswers(chapter).toBlocking().first().answers) {
            if (answer.quizId == quiz) {
                return answer.isCorrect;
            }
        }
        return null;
    }

    /** Taps the option in the panel's current page. */
    private static void pick(AppDriver driver, View root, String option) {
        // The tap goes to the matched text's parent, the option's container, not to the TextView
        // itself.
        View view = findOnScreen(root, option);
        assertNotNull(driver.screenText(), view);
        ((View) view.getParent()).performClick();
        driver.settle();
    }

    /**
     * Pre-order walk: a circle's own state is added before those of its children, matching the
     * order on screen.
     */
    private static void collectStates(View view, List<Integer> states) {
        if (view instanceof OptionCircleView) {
            states.add(((OptionCircleView) view).getOptionStats());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectStates(((ViewGroup) view).getChildAt(i), states);
            }
        }
    }

    /** A view with the text in the question pager's current page (its other pages are laid out beside it). */
    private static View findOnScreen(View root, String text) {
        // The first shown ViewPager found depth-first is taken to be the question pager.
        ViewPager pager = find(root, ViewPager.class);
        if (pager != null) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // A pager keeps its neighbour pages laid out beside the current one, so the
                // visible page is the one whose left edge equals currentItem times the pager's
                // width; with a width of 1080 and item 2, that is the page at left 2160.
                if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                    View found = findText(page, text);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        // Used when there is no pager or the text is not on its current page.
        return findText(root, text);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Returns the first shown view of the type, depth-first.
        if (type.isInstance(view) && view.isShown()) {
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
        // The whole text must equal the string exactly, and the view must be shown.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View shelf(AppDriver driver) {
        // The home screen's fragment is found by the "home" tag, and the shelf is the
        // UserBookFragment among its child fragments.
        HomeFragment home = (HomeFragment) ((HomeActivity) driver.current()).getSupportFragmentManager().findFragmentByTag("home");
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof UserBookFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no shelf on " + driver.screenText());
    }

    private void login(String username) {
        // Every user's password here is the username followed by "123".
        AppDriver.logInThroughClient(username, username + "123");
    }

    private int id(String name) {
        // Looks the id up by name in the "com.solvilix" package's resources; getIdentifier returns
        // 0 when there is no such name.
        return app.getResources().getIdentifier(name, "id", "com.solvilix");
    }
}
