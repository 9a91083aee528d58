/*
 * Drives the exam assistant's screens under Robolectric with native graphics, against a stub
 * server started fresh for each test. `setUp` resets the cached API clients, points the app at the
 * server and plants a `sessionid` cookie for a session made directly for bob. Most tests reach the
 * exam home through `openExamHome`, then move on by tapping visible text (`tap`, `findText`) or
 * clicking views by id. They check the outcome twice: on screen, and on the server by reading the
 * parts list with the same session through a separate OkHttp client (`part`, `get`, `getData`).
 * Teardown undoes shared state in the right order: Rx scheduler hooks, cached clients, cookies,
 * then the server. `photographTranslation` also empties FileProvider's static cache before each
 * use.
 */
package com.solvilix.biz.exam.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import com.google.gson.JsonArray;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvilix.api.redeem.RedeemService;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.api.service.MediaService;
import com.solvilix.biz.common.util.WebUrlDispatcher;
import com.solvilix.biz.exam.assistant.common.api.exam.client.ExamClient;
import com.solvilix.biz.exam.assistant.common.api.questionnaire.client.QuestionnaireClient;
import com.solvilix.biz.exam.assistant.common.media.download.MediaDownloadUtils;
import com.solvilix.biz.exam.assistant.common.media.player.AudioPlayer;
import com.solvilix.biz.exam.assistant.common.media.player.AudioPlayerManager;
import com.solvilix.biz.exam.assistant.home.ExamDetailActivity;
import com.solvilix.biz.exam.assistant.main.common.analysis.activity.ExamAnalysisActivity;
import com.solvilix.biz.exam.assistant.main.common.analysis.activity.ExamAnalysisArticleActivity;
import com.solvilix.biz.exam.assistant.main.common.analysis.activity.ExamAnalysisDetailActivity;
import com.solvilix.biz.exam.assistant.main.common.analysis.activity.ExamAnalysisListActivity;
import com.solvilix.biz.exam.assistant.main.common.answersheet.activity.MockAnswerSheetActivity;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamMetadata;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamSectionSelectActivity;
import com.solvilix.biz.exam.assistant.main.common.writing.BaseWritingUploadActivity;
import com.solvilix.biz.exam.assistant.main.listening.ExamListeningMockTimingActivity;
import com.solvilix.biz.exam.assistant.main.reading.ExamReadingEntranceActivity;
import com.solvilix.biz.exam.assistant.main.reading.ExamReadingMockTimingActivity;
import com.solvilix.biz.exam.assistant.main.translation.ExamTranslationGradeActivity;
import com.solvilix.biz.exam.assistant.main.translation.ExamTranslationModelEssayActivity;
import com.solvilix.biz.exam.assistant.main.translation.ExamTranslationTakePhotoActivity;
import com.solvilix.biz.exam.assistant.main.writing.ExamWritingEntranceActivity;
import com.solvilix.biz.exam.assistant.main.writing.ExamWritingGradeActivity;
import com.solvilix.biz.exam.assistant.main.writing.ExamWritingModelEssayActivity;
import com.solvilix.biz.exam.assistant.main.writing.ExamWritingTakePhotoActivity;
import com.solvilix.biz.exam.assistant.main.writing.ExamWritingTimingActivity;
import com.solvilix.biz.exam.assistant.main.writing.ExamWritingUploadPhotoActivity;
import com.solvilix.biz.exam.assistant.misc.ImageSelectActivity;
import com.solvilix.biz.exam.assistant.training.activity.TrainingBookListActivity;
import com.solvilix.biz.exam.assistant.training.activity.TrainingDetailActivity;
import com.solvilix.biz.web.PhoneInetAddresses;
import com.solvilix.biz.wordsearching.SearchingPanelLayout;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.reader.activity.ExtensiveReadingActivity;
import com.solvilix.reader.common.api.client.ArticleService;
import com.solvilix.stubserver.AppDriver;
import com.solvilix.stubserver.Store;
import com.solvilix.stubserver.StubServer;
import com.solvilix.stubserver.TestGallery;
import com.solvilix.stubserver.TestServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * The exam assistant's jobs from the exam's home (reached through a good redeem link, as bob),
 * against the stub server: a part in exercise and mock mode, the listening mock and exercise, the
 * writing and translation with their photos, model answers and self-grades, and the analysis; then
 * the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneInetAddresses.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamAssistantJobsTest {

    private StubServer server;
    private Application app;
    /**
     * The `sessionid` value serves both the app (through its cookie store) and `getData`, which
     * sends it as a Cookie header.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Store.load()).start();
        app = RuntimeEnvironment.getApplication();
        // Clients are reset before the app is pointed at this test's server, so none still uses
        // the previous test's base URL.
        resetClients();
        TestServices.resetRouter();
        AppDriver.useServer(server.baseUrl());
        session = server.store.newSession(server.store.userByName("bob"));
        HttpUrl url = HttpUrl.parse(server.baseUrl());
        Cookie cookie = new Cookie.Builder().name("sessionid").value(session)
                .hostOnlyDomain(url.host()).path("/").build();
        // The store is emptied first so that this session's cookie is the only one the app sends.
        PersistentCookieStore.getInstance(app).removeAll();
        PersistentCookieStore.getInstance(app).saveFromResponse(url, Collections.singletonList(cookie));
    }

    @After
    public void tearDown() throws Exception {
        // Undoes the computation scheduler hook set by the reading mock test, so later tests run
        // on the real scheduler.
        RxJavaHooks.reset();
        resetClients();
        PersistentCookieStore.getInstance(app).removeAll();
        server.stop();
    }

    /** The exam, redeem, media and article clients keep the API of the server they first met. */
    private static void resetClients() throws Exception {
        TestServices.reset(ExamClient.class, QuestionnaireClient.class, RedeemService.class, MediaService.class,
                ArticleService.class);
    }

    @Test
    public void exerciseSectionIsAnsweredAndScoredRightAndWrong() throws Exception {
        AppDriver driver = openExamHome();
        tap(driver, "Reading");
        assertEquals(driver.screenText(), ExamReadingEntranceActivity.class, driver.current().getClass());
        driver.click("exam_select_mode_exercise").settle();
        assertEquals(driver.screenText(), ExamSectionSelectActivity.class, driver.current().getClass());
        tap(driver, "Section C: careful reading");
        assertEquals(driver.screenText(), MockAnswerSheetActivity.class, driver.current().getClass());

        tap(driver, "B. It helps memory");      // right (14.2 points)
        tap(driver, "A. To sell a bed");        // wrong: C is right
        driver.click("answer_sheet_submit").settle();

        assertEquals(driver.screenText(), ExamAnalysisActivity.class, driver.current().getClass());
        // The analysis screen must show the score of about 14.2 points that the one right answer
        // earns.
        assertTrue(driver.screenText(), driver.screenText().contains("约14.2分"));
        // Part "13" is the reading part, as these tests use it; its `user_exampart` is read back
        // from the server.
        JsonObject part = part("13");
        // The wrong answer adds nothing, so the stored score is exactly the right answer's 14.2,
        // and progress reads 1.0 after the submit.
        assertEquals(14.2, part.getAsJsonObject("user_exampart").get("score").getAsDouble(), 0.001);
        assertEquals(1.0, part.getAsJsonObject("user_exampart").get("progress").getAsDouble(), 0.001);

        tap(driver, "Section C: careful reading");
        assertEquals(driver.screenText(), ExamAnalysisListActivity.class, driver.current().getClass());
        // Rows are found by their numbered prefix, which `findText` matches with `startsWith`.
        TextView right = findText(driver.current(), "1. ");
        TextView wrong = findText(driver.current(), "2. ");
        // In the analysis list the user's letter is green in the right row (B) and red in the
        // wrong one (A).
        assertEquals(color("biz_exam_color_2b8_green"), userAnswerColor(right, "B"));
        assertEquals(color("biz_exam_color_e34_red"), userAnswerColor(wrong, "A"));
    }

    @Test
    public void aWrongReadingAnswersExerciseOpensItsArticleOfTheExamsReaderBook() throws Exception {
        AppDriver driver = openExamHome();
        tap(driver, "Reading");
        driver.click("exam_select_mode_exercise").settle();
        tap(driver, "Section C: careful reading");
        tap(driver, "A. To sell a bed");        // wrong: C is right
        driver.click("answer_sheet_submit").settle();
        tap(driver, "Section C: careful reading");
        tap(driver, "2. ");
        // The exercise button on the wrong question's detail opens the reading article tied to it.
        driver.click("exam_analysis_detail_btn_exercise").settle();

        assertEquals(driver.screenText(), ExtensiveReadingActivity.class, driver.current().getClass());
        // The reader opens book 202 (the exam's reader book), passed as the `book_id` extra.
        assertEquals(202, driver.current().getIntent().getLongExtra("book_id", 0));
        assertTrue(driver.screenText(), driver.screenText().contains("Chapter Two"));   // article 20202
    }

    @Test
    public void readingMockEndsWhenItsTimeRunsOut() throws Exception {
        // Every computation scheduler is replaced by a `TestScheduler`, so the mock's countdown
        // only moves when the test advances the clock.
        final TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return clock;
            }
        });
        AppDriver driver = openExamHome();
        tap(driver, "Reading");
        driver.click("exam_select_mode_mock").settle();
        driver.click("exercise_intro_start").settle();
        assertEquals(driver.screenText(), ExamReadingMockTimingActivity.class, driver.current().getClass());
        // While the timed mock runs, the server records `mock_status` 2 for the part.
        assertEquals(2, part("13").getAsJsonObject("user_exampart").get("mock_status").getAsInt());

        // The clock ticks a second at a time, as the screen takes them.
        for (int second = 0; second < 40 * 60 - 1; second++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(driver.screenText(), ExamReadingMockTimingActivity.class, driver.current().getClass());
        assertTrue(driver.screenText(), driver.screenText().contains("39:59"));
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        driver.settle();

        assertEquals(driver.screenText(), MockAnswerSheetActivity.class, driver.current().getClass());
        JsonObject mine = part("13").getAsJsonObject("user_exampart");
        // Once time runs out the server holds `mock_status` 1, with 2399 stored as `time`.
        assertEquals(1, mine.get("mock_status").getAsInt());
        assertEquals(40 * 60 - 1, mine.get("time").getAsLong());

        tap(driver, "C. To give advice");
        driver.click("answer_sheet_submit").settle();
        mine = part("13").getAsJsonObject("user_exampart");
        // After submitting, `mock_status` is 0 and the one right answer gives a `mock_score` of
        // 14.2.
        assertEquals(0, mine.get("mock_status").getAsInt());
        assertEquals(14.2, mine.get("mock_score").getAsDouble(), 0.001);
        assertEquals(driver.screenText(), ExamAnalysisActivity.class, driver.current().getClass());
    }

    @Test
    public void listeningMockDownloadsThePartsAudioAndPlaysIt() throws Exception {
        // Each audio source is given a 300 ms duration with no preparation delay, so the mock's
        // audio finishes within a few settles.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        AppDriver driver = openExamHome();
        tap(driver, "Listening");
        driver.click("exam_select_mode_mock").settle();
        assertEquals(driver.screenText(), ExamListeningMockTimingActivity.class, driver.current().getClass());
        assertEquals(2, part("12").getAsJsonObject("user_exampart").get("mock_status").getAsInt());
        // All four audio files for exam "1" must be downloaded. 44 bytes is the size of a standard
        // WAV header, so each file has to hold more than a header.
        for (String key : new String[]{"e1_listening.wav", "e1_tip.wav", "e1_news.wav", "e1_conv.wav"}) {
            File file = MediaDownloadUtils.getMediaFile("1", key);
            assertTrue(key, file.length() > 44);
        }
        // The volume check prompt is shown before the listening starts.
        assertTrue(driver.screenText(), driver.screenText().contains("请调节音量"));

        // After the volume check, settling repeats up to 20 more times while the timing screen is
        // still current, giving the short audio time to play through.
        driver.click("exam_listening_mock_audio_test_next").settle(3000);
        for (int i = 0; i < 20 && driver.current() instanceof ExamListeningMockTimingActivity; i++) {
            driver.settle(1000);
        }
        assertEquals(driver.screenText(), MockAnswerSheetActivity.class, driver.current().getClass());
        JsonObject mine = part("12").getAsJsonObject("user_exampart");
        // As with reading, the server has `mock_status` 1 and a recorded `time` once the listening
        // moves to the answer sheet.
        assertEquals(1, mine.get("mock_status").getAsInt());
        assertTrue(mine.has("time"));
    }

    @Test
    public void translationPhotoIsUploadedThenGradedAgainstTheModel() throws Exception {
        AppDriver driver = openExamHome();
        BaseWritingUploadActivity upload = photographTranslation(driver);
        driver.click("submit").settle();

        assertEquals(driver.screenText(), ExamTranslationModelEssayActivity.class, driver.current().getClass());
        assertTrue(driver.screenText(), driver.screenText().contains("The Grand Canal"));
        // The stub server's stats list one upload, so the photo reached it.
        JsonObject stats = get("api/v1/web/stats/");
        assertEquals(stats.toString(), 1, stats.getAsJsonArray("uploads").size());

        driver.click("model_essay_grade").settle();
        assertEquals(driver.screenText(), ExamTranslationGradeActivity.class, driver.current().getClass());
        // A score of 16 leaves the grade screen up; the 12 that follows is accepted and stored.
        driver.type("edit_score", "16").click("submit").settle();
        assertEquals(driver.screenText(), ExamTranslationGradeActivity.class, driver.current().getClass());
        driver.type("edit_score", "12").click("submit").settle();

        assertEquals(12, part("14").getAsJsonObject("user_exampart").get("score").getAsDouble(), 0.001);
        // After an accepted grade, neither the grade screen nor the model answer screen is
        // current.
        assertFalse(driver.screenText(), driver.current() instanceof ExamTranslationModelEssayActivity
                || driver.current() instanceof ExamTranslationGradeActivity);
    }

    @Test
    public void aScoreThatIsNoNumberIsRefusedOnTheGradeScreen() throws Exception {
        AppDriver driver = openExamHome();
        photographTranslation(driver);
        driver.click("submit").settle();
        driver.click("model_essay_grade").settle();
        // A lone "." is refused just as the out-of-range score is: the grade screen stays.
        driver.type("edit_score", ".").click("submit").settle();

        assertEquals(driver.screenText(), ExamTranslationGradeActivity.class, driver.current().getClass());
    }

    @Test
    public void writingPhotoFromTheGalleryIsUploadedThenGradedAgainstTheModel() throws Exception {
        // The essay's photo is in the device's gallery (Robolectric's media store).
        ContentValues essay = new ContentValues();
        essay.put(MediaStore.Images.Media.DISPLAY_NAME, "essay.jpg");
        essay.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting into the media store returns the image's URI, which the grey JPEG is then
        // written through, leaving one photo in the gallery.
        writePhoto(app.getContentResolver().openOutputStream(
                app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, essay)));
        // Camera permission is granted so the picker screen opens rather than asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppDriver driver = openExamHome();
        tap(driver, "Writing");
        assertEquals(driver.screenText(), ExamWritingEntranceActivity.class, driver.current().getClass());
        driver.click("exam_entrance_start").settle();
        assertEquals(driver.screenText(), ExamWritingTimingActivity.class, driver.current().getClass());
        driver.click("exam_finish").settle();
        assertEquals(driver.screenText(), ExamWritingTakePhotoActivity.class, driver.current().getClass());
        driver.click("take_photo").settle();
        GridView grid = (GridView) driver.view("images");
        // In the picker, position 0 starts the camera (see `photographTranslation`) and position 1
        // picks the gallery photo inserted above.
        grid.performItemClick(grid, 1, 1);
        driver.settle();
        assertEquals(driver.screenText(), ExamWritingUploadPhotoActivity.class, driver.current().getClass());
        // One photo appears on the upload screen.
        assertEquals(1, ((ViewGroup) driver.view("photo_container")).getChildCount());

        driver.click("submit").settle();
        assertEquals(driver.screenText(), ExamWritingModelEssayActivity.class, driver.current().getClass());
        assertTrue(driver.screenText(), driver.screenText().contains("Online learning lets students"));
        driver.click("model_essay_grade").settle();
        assertEquals(driver.screenText(), ExamWritingGradeActivity.class, driver.current().getClass());
        driver.type("edit_score", "11").click("submit").settle();

        assertEquals(11, part("11").getAsJsonObject("user_exampart").get("score").getAsDouble(), 0.001);
        // The grade and model essay screens close; the part's entrance is left.
        assertEquals(driver.screenText(), ExamWritingEntranceActivity.class, driver.current().getClass());
    }

    @Test
    public void uploadWithoutATokenIsRefused() throws Exception {
        AppDriver driver = openExamHome();
        photographTranslation(driver);
        // Cookies are removed only after the photo is taken, so that only the upload itself goes
        // without a session.
        PersistentCookieStore.getInstance(app).removeAll();
        driver.click("submit").settle();

        assertTrue(driver.screenText(), driver.current() instanceof BaseWritingUploadActivity);
        JsonObject stats = get("api/v1/web/stats/");
        // Zero uploads in the stats show the server stored nothing.
        assertEquals(stats.toString(), 0, stats.getAsJsonArray("uploads").size());
    }

    @Test
    public void listeningExercisePlaysItsAudioThenAnalysisShowsTheArticleAndAPartNotDoneIsEmpty() throws Exception {
        // A 60-second duration keeps the audio playing through the checks that follow.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppDriver driver = openExamHome();
        tap(driver, "Listening");
        driver.click("exam_select_mode_exercise").settle();
        tap(driver, "Section A: news reports");
        AudioPlayer player = AudioPlayerManager.getInstance().getDefaultPlayer();
        // Settling is retried up to 10 times at 500 each until the player reports playing.
        for (int i = 0; i < 10 && !player.isPlaying(); i++) {
            driver.settle(500);
        }
        assertTrue(player.isPlaying());
        // The player's current item is the downloaded news file of exam "1".
        assertEquals(MediaDownloadUtils.getAudioFile("1", "e1_news.wav").getAbsolutePath(),
                player.getCurrentItem().getPath());
        tap(driver, "A. A new library");       // wrong: B is right
        driver.click("answer_sheet_submit").settle();
        tap(driver, "Section A: news reports");
        tap(driver, "1. ");
        assertEquals(driver.screenText(), ExamAnalysisDetailActivity.class, driver.current().getClass());
        assertTrue(driver.screenText(), driver.screenText().contains("The report opens with the park reopening"));
        // The detail screen's exercise area is visible for this listening question.
        assertEquals(View.VISIBLE, driver.view("exam_analysis_detail_exercise_container").getVisibility());

        // Menu items are clicked by id, resolved by name through `id`.
        shadowOf(driver.current()).clickMenuItem(id("article"));
        driver.settle();
        assertEquals(driver.screenText(), ExamAnalysisArticleActivity.class, driver.current().getClass());
        assertTrue(driver.screenText(), driver.screenText().contains("The village park by the river"));
        // A tapped word is looked up in the word panel.
        TextView article = (TextView) driver.view("exam_analysis_article_content");
        Layout lines = article.getLayout();
        // Two characters into "village", so the touch falls inside the word rather than on its
        // edge. x adds the glyph's horizontal position to the left padding; y is 2 px below the
        // top of that line plus the top padding.
        int at = article.getText().toString().indexOf("village") + 2;
        float x = article.getTotalPaddingLeft() + lines.getPrimaryHorizontal(at);
        float y = article.getTotalPaddingTop() + lines.getLineTop(lines.getLineForOffset(at)) + 2;
        // A lone `ACTION_UP` at those coordinates acts as the tap the article view handles.
        article.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        driver.settle();
        assertTrue(((SearchingPanelLayout) driver.view("sliding_layout")).isPanelExpanded());

        // Back to the section's analysis, whose redo makes the section unanswered again.
        driver.current().finish();
        driver.settle();
        driver.current().finish();
        driver.settle();
        driver.current().finish();
        driver.settle();
        assertEquals(driver.screenText(), ExamAnalysisActivity.class, driver.current().getClass());
        shadowOf(driver.current()).clickMenuItem(id("redo"));
        driver.settle();
        // After redo the analysis says the part has not been answered, and the server's progress
        // is 0.
        assertTrue(driver.screenText(), driver.screenText().contains("这一部分还没有作答"));
        assertEquals(0, part("12").getAsJsonObject("user_exampart").get("progress").getAsDouble(), 0.001);
    }

    @Test
    public void playOnAnArticleThatFailedToLoadLeavesTheScreenUp() throws Exception {
        ExamMetadata metadata = new ExamMetadata();
        metadata.bookId = "1";
        metadata.examId = "1";
        // Article id 999999 is the one whose load fails in this test; the metadata gives the book
        // and exam as "1".
        AppDriver driver = new AppDriver().start(ExamAnalysisArticleActivity.createIntent(app, 999999, metadata)).settle();
        driver.click("exercise_media_btn").settle();

        assertEquals(driver.screenText(), ExamAnalysisArticleActivity.class, driver.current().getClass());
        // Play leaves the screen up and the media checkbox unchecked.
        assertFalse(((CheckBox) driver.view("exercise_media_btn")).isChecked());
    }

    @Test
    public void trainingBooksListAPartsBooksAndOpenOne() throws Exception {
        // Nothing in the app opens the training books yet: the screen is started for the listening part.
        AppDriver driver = openExamHome();
        // Started from the exam home's activity with "12" (the listening part's id in these tests)
        // and "1".
        driver.start(TrainingBookListActivity.createIntent(driver.current(), "12", "1")).settle();
        assertEquals(driver.screenText(), TrainingBookListActivity.class, driver.current().getClass());
        String books = driver.screenText();
        assertTrue(books, books.contains("CET-4 News Listening"));
        assertTrue(books, books.contains("CET-4 Long Sentences"));
        // Tapping a book opens its detail, which must show its description and entries.
        tap(driver, "CET-4 News Listening");
        assertEquals(driver.screenText(), TrainingDetailActivity.class, driver.current().getClass());
        String detail = driver.screenText();
        assertTrue(detail, detail.contains("Short news reports read at exam speed."));
        assertTrue(detail, detail.contains("Park reopens"));
        assertTrue(detail, detail.contains("Train strike ends"));
    }

    /** From the home to the translation's upload screen with one photo taken by the camera. */
    private BaseWritingUploadActivity photographTranslation(AppDriver driver) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // External storage is mounted so the camera's output file under Pictures can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the folders of its first app; each test has its own storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        tap(driver, "Translation");
        driver.click("exam_entrance_start").settle();
        driver.click("exam_finish").settle();
        assertEquals(driver.screenText(), ExamTranslationTakePhotoActivity.class, driver.current().getClass());
        driver.click("take_photo").settle();
        assertEquals(driver.screenText(), ImageSelectActivity.class, driver.current().getClass());

        Activity picker = driver.current();
        GridView grid = (GridView) driver.view("images");
        // Position 0 starts the camera. The intent is only recorded by the shadow, so the test
        // plays the camera's part below.
        grid.performItemClick(grid, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The test writes the photo the camera would save, at the file named by the last segment
        // of the `EXTRA_OUTPUT` URI, in external storage's Pictures folder.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(new FileOutputStream(new File(new File(Environment.getExternalStorageDirectory(), "Pictures"),
                output.getLastPathSegment())));
        // An OK result with no data is given back to the picker, which then takes the file written
        // above.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        driver.settle();

        assertTrue(driver.screenText(), driver.current() instanceof BaseWritingUploadActivity);
        ViewGroup photos = (ViewGroup) driver.view("photo_container");
        // The upload screen must hold exactly one photo.
        assertEquals(1, photos.getChildCount());
        return (BaseWritingUploadActivity) driver.current();
    }

    /** A small grey JPEG, as a photo of an answer on paper. */
    private static void writePhoto(OutputStream out) throws IOException {
        // A 64 by 48 grey JPEG.
        TestGallery.writeJpeg(out, 64, 48, Color.GRAY);
    }

    /**
     * Takes the same route as the redeem test: a web page screen dispatches a good redeem link for
     * exam 1, which must land on the exam home.
     */
    private AppDriver openExamHome() {
        AppDriver driver = new AppDriver().start(SolvilixWebPageActivity.createIntent(app,
                server.baseUrl() + "web/pages/reading-week/")).settle();
        assertTrue(WebUrlDispatcher.dispatch((SolvilixWebPageActivity) driver.current(),
                server.baseUrl() + "web/assistant/redeem?exam_id=1&redeem_code=EXAM1CODE", true));
        driver.settle();
        assertEquals(driver.screenText(), ExamDetailActivity.class, driver.current().getClass());
        return driver;
    }

    /** Taps the shown text as a finger would: the nearest clickable view holding it. */
    private static void tap(AppDriver driver, String text) {
        View view = findText(driver.current(), text);
        assertNotNull("no \"" + text + "\" on " + driver.screenText(), view);
        // The walk goes up from the text until a view is clickable or has a listener. If none has,
        // it stops at the topmost view whose parent is not a View and clicks that.
        while (!view.isClickable() && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        driver.settle();
    }

    /** The shown TextView whose text starts with the given text. */
    private static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first, in child order: a hidden view is skipped with all its children, and the first
     * TextView whose text starts with the given prefix wins. A prefix such as "1. " therefore
     * matches the whole row.
     */
    private static TextView findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The colour of the user's answer in an analysis row ("n.  X\t\t\t正解： Y"). */
    private static int userAnswerColor(TextView row, String answer) {
        // The row's text has to be `Spanned`. The first " " + letter is the user's answer, since
        // it comes before the right answer. For "2.  A\t\t\t正解： C", indexOf(" A") is 3, so `at` is
        // 4, the A.
        Spanned text = (Spanned) row.getText();
        int at = text.toString().indexOf(" " + answer) + 1;
        ForegroundColorSpan[] spans = text.getSpans(at, at + 1, ForegroundColorSpan.class);
        // Exactly one colour span must cover the user's letter.
        assertEquals(text.toString(), 1, spans.length);
        return spans[0].getForegroundColor();
    }

    private int color(String name) {
        // Colours and ids are looked up by resource name in the "com.solvilix" package; a name
        // that does not exist gives an id of 0.
        return app.getResources().getColor(app.getResources().getIdentifier(name, "color", "com.solvilix"));
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", "com.solvilix");
    }

    private JsonObject part(String partId) throws IOException {
        // The exam's parts are fetched from the server on every call and searched by id string; a
        // missing part fails the test with `AssertionError`.
        for (JsonElement e : getData("api/v1/assistant/exams/1/parts/").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(partId)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no part " + partId);
    }

    private JsonObject get(String path) throws IOException {
        return getData(path).getAsJsonObject();
    }

    private JsonElement getData(String path) throws IOException {
        // A new OkHttpClient is used instead of the app's, with the session sent by hand as a
        // Cookie header.
        Request request = new Request.Builder().url(server.baseUrl() + path)
                .header("Cookie", "sessionid=" + session).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Returns the `data` member of the JSON body (null if it has none); try-with-resources
            // closes the response.
            return JsonParser.parseString(response.body().string()).getAsJsonObject().get("data");
        }
    }
}
