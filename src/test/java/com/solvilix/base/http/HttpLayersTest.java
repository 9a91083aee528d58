/*
 * Drives the app's shared HTTP clients against one stub server started for the whole class.
 * Retrofit-style services return Observables, which call() subscribes to the way screens do. loopj
 * requests use handlers from record() or inline subclasses. Both kinds end in await, which runs
 * the main looper until a callback stores an outcome: the data, an exception, or the AUTH marker.
 * expect then checks that outcome's type. setUp clears the persistent cookies, so each test starts
 * logged out and logs in only if it needs to. Two tests stop the server and restart it on the same
 * port to reach the failure paths.
 */
package com.solvilix.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvilix.account.UserCache;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.base.http.exception.NetworkRespException;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.base.http.exception.SBRespException;
import com.solvilix.biz.common.api.service.SearchService;
import com.solvilix.biz.common.model.Search;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.App;
import com.solvilix.model.User;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.activity.TopicListActivity;
import com.solvilix.reader.common.api.client.ReadingService;
import com.solvilix.reader.common.api.client.TopicService;
import com.solvilix.reader.model.UserBookPage;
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

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The shared HTTP layers as the app's screens use them, against the stub server: the Retrofit
 * envelope through SBRespHandler, the loopj handlers, the app's JSON naming, one session for both
 * clients, and IndicatorWrapper's retry.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpLayersTest {

    /** Recorded for a call that ended in the handler's authentication failure (HTTP 401). */
    private static final Object AUTH = "onAuthenticationFailure";

    private static StubServer server;
    /**
     * Kept so that a stopped server can come back at the address the services are bound to.
     */
    private static int port;
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Store.load()).start();
        port = server.port();
        // Reset before the first test too, because services made by other test classes still point
        // at their server.
        resetServices();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        // Reset again so later classes do not keep this stopped server.
        resetServices();
    }

    /** The services keep the API of the first server they met: let them bind to the next one. */
    private static void resetServices() throws Exception {
        TestServices.reset(SearchService.class, ReadingService.class, TopicService.class);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppDriver.useServer(server.baseUrl());
        // With no session cookie, calls that need a log-in end in AUTH until logIn is called.
        PersistentCookieStore.getInstance(app).removeAll();
    }

    @Test
    public void retrofitEnvelopeReachesTheRightCallback() throws Exception {
        SearchService search = SearchService.getInstance(app);

        // A word in the store comes back as data, and expect casts it to Search.
        Search journey = expect(Search.class, call(search.searchVocabulary("journey")));
        assertEquals("journey", journey.content);
        assertEquals(-1, journey.learningId);

        // For an unknown word the envelope carries status 1 and a message, so SBRespHandler calls
        // onFailure with SBRespException instead of onSuccess.
        SBRespException refused = expect(SBRespException.class, call(search.searchVocabulary("qwerty")));
        assertEquals("没有找到单词 qwerty", refused.getMessage());
        assertEquals(1, refused.getStatusCode());

        // Adding needs a session, and there is none after setUp, so the 401 becomes AUTH.
        assertSame(AUTH, call(search.addVocabulary(journey.id)));

        // With no server the request cannot connect, which gives NetworkRespException. The finally
        // block restarts the server on the same port even if expect fails, so later tests still
        // reach it.
        server.stop();
        try {
            expect(NetworkRespException.class, call(search.searchVocabulary("journey")));
        } finally {
            server.start(port);
        }
    }

    @Test
    public void loopjHandlersGiveListsRefusalsAndLostSessions() {
        ReaderClient client = ReaderClient.getInstance();

        final AtomicReference<Object> apps = new AtomicReference<Object>();
        // This handler overrides the list form of onSuccess, so the answer is parsed as a list of
        // App.
        client.displayAndroid(app, new ModelResponseHandler<App>(App.class) {
            @Override
            public void onSuccess(int statusCode, List<App> models) {
                apps.set(models);
            }
        });
        List<?> list = expect(List.class, await(apps));
        assertEquals(3, list.size());
        assertEquals("Solvilix 单词", ((App) list.get(0)).title);
        assertEquals("/mobile/apps/words/", ((App) list.get(0)).rateUrl);

        final AtomicReference<Object> signup = new AtomicReference<Object>();
        // alice already exists, so the loopj failure carries the same status 1 and message as the
        // Retrofit refusal.
        client.signup(app, "alice", "another@example.com", "secret", record(signup));
        ModelResponseException refused = expect(ModelResponseException.class, await(signup));
        assertEquals(1, refused.getStatusCode());
        assertEquals("用户名已存在", refused.getMessage());

        final AtomicReference<Object> category = new AtomicReference<Object>();
        // The category request needs a log-in, so with the cookies cleared it ends in AUTH.
        client.category(app, record(category));
        assertSame(AUTH, await(category));
    }

    @Test
    public void serverUserReadsIntoCamelCaseFieldsAndIsCachedUnderSnakeCaseKeys() {
        // Set on the store's record before logging in, so the user the server returns carries it.
        server.store.userByName("alice").isStaff = true;
        logIn("alice", "alice123");

        // As UserHandler reads the signed-in user and caches it.
        final AtomicReference<Object> read = new AtomicReference<Object>();
        ReaderClient.getInstance().user(app, new ModelResponseHandler<User>(User.class) {
            @Override
            public void onSuccess(int statusCode, User user) {
                read.set(user);
            }
        });
        User user = expect(User.class, await(read));
        // The server's snake_case fields must land in the model's camelCase fields.
        assertEquals(1, user.userId);
        assertTrue(user.isStaff);
        assertEquals("Alice", user.nickname);

        UserCache.update(app, user);
        // Reads the raw cache entry to check its key names. The names must be snake_case, with no
        // camelCase copies.
        JsonObject cached = JsonParser.parseString(app.getSharedPreferences("com.solvilix.common", 0)
                .getString("user_info_v2", null)).getAsJsonObject();
        assertEquals(1, cached.get("user_id").getAsInt());
        assertTrue(cached.get("is_staff").getAsBoolean());
        assertFalse(cached.toString(), cached.has("userId") || cached.has("isStaff"));

        // Reading the cache back must fill the same fields again.
        User back = UserCache.user(app);
        assertEquals(1, back.userId);
        assertTrue(back.isStaff);
        assertEquals("alice", back.username);
    }

    @Test
    public void loopjLoginIsTheRetrofitSessionUntilTheCookiesAreRemoved() throws Exception {
        // Logs in through the loopj client. The session cookie it gets is stored in
        // PersistentCookieStore, which the Retrofit service also uses.
        logIn("alice", "alice123");
        ReadingService reading = ReadingService.getInstance(app);

        // Page 1 of alice's intensive books: she has two.
        UserBookPage page = expect(UserBookPage.class, call(reading.getUserBooks(1, 2)));
        assertEquals(2, page.total);
        // total counts all of alice's books, and objects holds the page. Both are 2 here, so the
        // whole set fits on page 1.
        assertEquals(2, page.objects.size());

        // With the cookies gone, the same call gets AUTH. This shows that the shared cookie
        // carried the session.
        PersistentCookieStore.getInstance(app).removeAll();
        assertSame(AUTH, call(reading.getUserBooks(1, 2)));
    }

    @Test
    public void failedFirstLoadIsRetriedFromTheFailureView() throws Exception {
        // The server is stopped before the screen opens, so its first load fails and the failure
        // view is shown.
        server.stop();
        AppDriver driver;
        try {
            driver = new AppDriver().start(TopicListActivity.createIntent(app)).settle();
            assertTrue(driver.screenText(), driver.view("biz_indicator_failure_text").isShown());
        } finally {
            server.start(port);
        }

        ((View) driver.view("biz_indicator_failure_text").getParent()).performClick();
        // Checked without settle, so the retry must switch to the loading view as soon as it is
        // clicked.
        assertTrue(driver.screenText(), driver.view("biz_indicator_loading_text").isShown());
        assertFalse(driver.view("biz_indicator_failure_text").isShown());

        String screen = driver.settle().screenText();
        assertFalse(screen, driver.view("biz_indicator_loading_text").isShown());
        assertTrue(screen, driver.view("topic_list").isShown());
        int topics = server.store.seed.getAsJsonArray("book_topics").size();
        // The list must hold every topic in the seed, so the count is read from the seed and not
        // written in the test.
        assertEquals(screen, topics, ((ListView) driver.view("topic_list")).getCount());
    }

    private void logIn(String username, String password) {
        final AtomicReference<Object> login = new AtomicReference<Object>();
        ReaderClient.getInstance().login(app, username, password, record(login));
        // A successful log-in gives JsonElement data. A refusal or AUTH fails expect.
        expect(JsonElement.class, await(login));
    }

    /** A handler that records the data, the failure, or AUTH. */
    private static DataResponseHandler record(final AtomicReference<Object> outcome) {
        // Each callback stores a different kind of value, and await stops at the first one that is
        // not null.
        return new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                outcome.set(data);
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement response) {
                outcome.set(e);
            }

            @Override
            protected void onAuthenticationFailure() {
                outcome.set(AUTH);
            }
        };
    }

    /** Runs a service call as the screens do and returns what SBRespHandler gave: data, failure or AUTH. */
    private static <T> Object call(Observable<T> observable) {
        final AtomicReference<Object> outcome = new AtomicReference<Object>();
        // The request runs on an io thread. Its callbacks are posted to the main looper, which
        // under Robolectric runs only when await idles it.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<T>() {
                    @Override
                    public void onSuccess(T data) {
                        outcome.set(data);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        outcome.set(e);
                    }

                    @Override
                    public void onAuthenticationFailure() {
                        outcome.set(AUTH);
                    }
                });
        return await(outcome);
    }

    private static <T> T expect(Class<T> type, Object outcome) {
        // The message shows the outcome that actually came back, such as the AUTH marker or an
        // exception.
        assertTrue("expected " + type.getSimpleName() + ", got " + outcome, type.isInstance(outcome));
        return type.cast(outcome);
    }

    /** Runs the main looper until the callback has recorded something. */
    private static Object await(AtomicReference<Object> outcome) {
        // Waits at most 15 seconds. Each pass runs the main looper's posted work, then sleeps 10
        // ms so the background request can go on.
        long end = System.currentTimeMillis() + 15000;
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A callback that stored null cannot be told apart from no callback, so a null result also
        // fails here.
        assertNotNull("no callback", outcome.get());
        return outcome.get();
    }
}
