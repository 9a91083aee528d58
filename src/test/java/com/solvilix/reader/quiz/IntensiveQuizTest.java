/*
 * Drives intensive reading of one seeded chapter against a stub server. Services are reset both at
 * start and at stop, so they are built against this server and none keeps it after it stops.
 * Before each test, AppDriver is pointed at the server, and both loopj clients are given the
 * application's cookie store, so the session from login travels with their requests. The first
 * test walks the chapter's quiz panel, saves an answer, finishes the chapter and opens the
 * analysis screen. The second rebuilds the text view with no questions and checks that it still
 * has content.
 */
package com.solvilix.reader.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.app.BaseApplication;
import com.solvilix.biz.common.api.service.BdcExampleService;
import com.solvilix.biz.common.api.service.SearchService;
import com.solvilix.http.APIClient;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.action.panel.ActionPanelQuestionLayout;
import com.solvilix.reader.activity.IntensiveReadingActivity;
import com.solvilix.reader.activity.IntensiveReadingAnlsActivity;
import com.solvilix.reader.common.api.client.ArticleService;
import com.solvilix.reader.common.api.client.ReadingService;
import com.solvilix.reader.model.QuizAnswerInfo;
import com.solvilix.reader.model.TextParagraph;
import com.solvilix.reader.model.UserAnswers;
import com.solvilix.reader.view.ArticleView;
import com.solvilix.reader.view.HighlightQuizView;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestServices;

import java.lang.reflect.Field;
import java.util.Collections;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Intensive reading against the stub server: chapter 20101 (two reading-choice quizzes) opens with
 * its text in the highlight quiz view and the question panel below; picking an option saves the
 * answer on the server; once the chapter is finished the analysis screen shows the answer panels
 * and looks words up in its bottom panel.
 */
@RunWith(RobolectricTestRunner.class)
public class IntensiveQuizTest {

    private static final long BOOK = 201;
    private static final long CHAPTER = 20101;
    /**
     * The quiz whose saved choice the first test looks for among the chapter's answers on the
     * server.
     */
    private static final long QUIZ = 2010101;

    /**
     * Shared by both tests; started once in startServer and stopped in stopServer.
     */
    private static StubServer server;
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        resetServices();
    }

    private static void resetServices() throws Exception {
        TestServices.reset(ArticleService.class, ReadingService.class, SearchService.class, BdcExampleService.class);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        // Resetting again after the stop keeps later test classes in the same JVM from reusing
        // services that point at the stopped server.
        resetServices();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppDriver.useServer(server.baseUrl());
        // Both clients share one store, so the session cookie from login is sent whichever client
        // makes the request.
        APIClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        ReaderClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
    }

    private void login(String username) {
        // The password is the username plus "123"; for example, alice logs in with alice123.
        AppDriver.logInThroughClient(username, username + "123");
    }

    @Test
    public void quizzesShowAnswersAreSavedAndTheFinishedChapterShowsTheAnalysis() {
        login("alice");
        // settle waits for the chapter and its questions to load before any view is read.
        AppDriver driver = new AppDriver().start(IntensiveReadingActivity.createIntent(app, "城市", BOOK, 0, CHAPTER, false)).settle();
        View root = driver.current().getWindow().getDecorView();

        ViewGroup text = (ViewGroup) driver.view("article_text_container");
        // The chapter's text must be exactly one view, and it must be the highlight quiz view.
        assertEquals(1, text.getChildCount());
        assertTrue(text.getChildAt(0).getClass().getName(), text.getChildAt(0) instanceof HighlightQuizView);
        ActionPanelQuestionLayout panel = (ActionPanelQuestionLayout) driver.view("question_panel_layout");
        assertEquals(1, panel.getChildCount());
        String screen = String.valueOf(AppDriver.visibleTexts(root));
        // With two quizzes and none answered yet, the counter reads "1/2".
        assertTrue(screen, screen.contains("1/2") && screen.contains("未全部作答"));
        // Collapsed, only the panel's bar shows at the bottom.
        View panelView = panel.getChildAt(0);
        // Collapsed, the panel's child must be taller than 0 but shorter than a quarter of the
        // panel.
        assertTrue(panelView.getHeight() + " of " + panel.getHeight(), panelView.getHeight() > 0 && panelView.getHeight() < panel.getHeight() / 4);

        // Tapping the panel's bar raises it to half the screen: the first question and its options.
        driver.click("action_panel_drag_container").settle();
        // Expanded, the child is exactly half the panel height, computed with integer division.
        assertEquals(panel.getHeight() / 2, panelView.getHeight());
        screen = String.valueOf(AppDriver.visibleTexts(root));
        assertTrue(screen, screen.contains("What is the text mainly about?"));

        // Picking option A of quiz 1 saves it and moves the panel on to quiz 2.
        View option = findText(root, "How cities grow and how they stay pleasant");
        assertNotNull(screen, option);
        ((View) option.getParent()).performClick();
        driver.settle();
        // toBlocking().first() waits for the server's answer list, so the check sees what was
        // really saved.
        UserAnswers answers = ArticleService.getInstance(app).getUserAnswers(CHAPTER).toBlocking().first();
        String saved = null;
        // If quiz QUIZ is absent, saved stays null and the next assertion fails; if it appears
        // twice, the last entry wins.
        for (UserAnswers.Answer answer : answers.answers) {
            if (answer.quizId == QUIZ) {
                saved = answer.choiceId;
            }
        }
        assertEquals("1", saved);
        assertTrue(String.valueOf(AppDriver.visibleTexts(root)), AppDriver.visibleTexts(root).contains("2/2"));

        // Finished, the chapter opens in the analysis screen: the saved pick, marked right.
        ReadingService.getInstance(app).finishReading(CHAPTER, "quiz-test", 60).toBlocking().first();
        driver = new AppDriver().start(IntensiveReadingAnlsActivity.createIntent(app, "城市", BOOK, 0, CHAPTER, false)).settle();
        root = driver.current().getWindow().getDecorView();
        text = (ViewGroup) driver.view("article_text_container");
        assertTrue(text.getChildAt(0) instanceof HighlightQuizView);
        driver.click("action_panel_drag_container").settle();
        screen = String.valueOf(AppDriver.visibleTexts(root));
        assertTrue(screen, screen.contains("What is the text mainly about?"));
        assertTrue(screen, screen.contains("How cities grow and how they stay pleasant"));

        // A word looked up from the finished text opens in the lookup panel, with its add button.
        ((IntensiveReadingAnlsActivity) driver.current()).searchWord("journey");
        driver.settle();
        screen = String.valueOf(AppDriver.visibleTexts(root));
        assertTrue(screen, screen.contains("journey") && screen.contains("添加到学习计划"));
    }

    @Test
    public void theChapterTextStillShowsWhenItHasNoQuestions() throws Exception {
        login("alice");
        AppDriver driver = new AppDriver().start(IntensiveReadingActivity.createIntent(app, "城市", BOOK, 0, CHAPTER, false)).settle();
        ViewGroup text = (ViewGroup) driver.view("article_text_container");
        // The private field is read by reflection; this works because the existing child is an
        // ArticleView, so the new view can reuse its text model.
        Field model = ArticleView.class.getDeclaredField("articleModel");
        model.setAccessible(true);
        HighlightQuizView view = new HighlightQuizView(driver.current(), (TextParagraph) model.get(text.getChildAt(0)));
        // The original view is swapped for the new one, so only the question-less view is under
        // test.
        text.removeAllViews();
        text.addView(view);
        view.setQuestions(Collections.<QuizAnswerInfo>emptyList(), false);
        driver.settle();
        // Passes if the view built with an empty question list still produced child views for the
        // text.
        assertTrue(String.valueOf(view.getChildCount()), view.getChildCount() > 0);
    }

    private static View findText(View view, String text) {
        // Depth-first search that matches only a shown TextView with exactly this text. It returns
        // the first match in child order, or null if there is none.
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
}
