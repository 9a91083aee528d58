package com.solvilix.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.account.UserCache;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.api.service.FeedbackService;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.User;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Test helper standing in for the phone (not app code): starts activities under Robolectric,
 * lets the main looper and the HTTP clients' background threads run, follows the activities the
 * app starts (results, CLEAR_TOP), reads the screen's visible texts and saves a screenshot
 * (needs @GraphicsMode(NATIVE) on the test class).
 */
public class AppDriver {

    /** settle() stops once nothing has happened for this long. */
    public static final long QUIET_MS = 2000;

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<Entry>();
    /** The activity built last; its shadow reads the started-activity list that all activities share. */
    private Activity last;

    /**
     * Points the app at a server the way its debug screen does, with fresh loopj clients (see
     * TestClients: a pool shared with earlier tests may hold connections never given back). The
     * feedback service talks to its own host, which no setting names: it is pointed at the server
     * too, and the instance built for an earlier host is dropped.
     */
    public static void useServer(String baseUrl) {
        TestClients.freshLoopjClients();
        Context app = RuntimeEnvironment.getApplication();
        CommonPrefs.setDebugMode(app, true);
        CommonPrefs.setApiBaseUrl(app, baseUrl);
        try {
            Field host = FeedbackService.class.getDeclaredField("baseUrl");
            host.setAccessible(true);
            host.set(null, baseUrl);
            TestServices.reset(FeedbackService.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Logs the user in through the app's client and keeps the user as the login screen does; the
     * user kept, or null where the server gave none.
     */
    public static User logInThroughClient(String username, String password) {
        final Context app = RuntimeEnvironment.getApplication();
        final boolean[] done = new boolean[1];
        APIClient.getInstance().login(app, username, password, new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                done[0] = true;
            }
        });
        new AppDriver().settle(5000);
        if (!done[0]) {
            throw new AssertionError("login " + username);
        }
        return keepUser();
    }

    /** Opens a session on the server for the user and hands its cookie to the app, then keeps the user. */
    public static User logInBySession(StubServer server, String username) {
        Context app = RuntimeEnvironment.getApplication();
        String session = server.store.newSession(server.store.userByName(username));
        HttpUrl url = HttpUrl.parse(server.baseUrl());
        Cookie cookie = new Cookie.Builder().name("sessionid").value(session)
                .hostOnlyDomain(url.host()).path("/").build();
        PersistentCookieStore.getInstance(app).saveFromResponse(url, Collections.singletonList(cookie));
        return keepUser();
    }

    /**
     * Logs in by a plain form POST to the server's login and hands the session cookies to the app's
     * cookie store (those already there stay).
     */
    public static void logInByPost(String baseUrl, String username, String password) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "api/v1/account/login/").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(("username=" + username + "&password=" + password).getBytes("UTF-8"));
        out.close();
        if (c.getResponseCode() != 200) {
            throw new AssertionError("login " + username + ": HTTP " + c.getResponseCode());
        }
        HttpUrl url = HttpUrl.parse(baseUrl);
        PersistentCookieStore cookies = PersistentCookieStore.getInstance(RuntimeEnvironment.getApplication());
        for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
                for (String v : h.getValue()) {
                    cookies.add(Cookie.parse(url, v));
                }
            }
        }
    }

    /** Fetches the logged-in user and keeps it as the login screen does (the home screen reads it). */
    private static User keepUser() {
        Context app = RuntimeEnvironment.getApplication();
        final User[] user = new User[1];
        APIClient.getInstance().user(app, new ModelResponseHandler<User>(User.class) {
            @Override
            public void onSuccess(int statusCode, User model) {
                user[0] = model;
            }
        });
        new AppDriver().settle(5000);
        UserCache.update(app, user[0]);
        return user[0];
    }

    /** What the browser loads to see the screen's next load request, even of the same URL (a reload). */
    private static final String NOTHING = "about:blank";

    /**
     * Plays a web view's browser, which loads nothing under Robolectric: loads each URL the screen
     * asks for, keeping cookies in CookieManager and following redirects the way WebView does (through
     * the screen's WebViewClient), until it asks for no more. Returns the URLs loaded, in order.
     */
    public static List<String> browse(WebView webView) throws IOException {
        ShadowWebView shadow = shadowOf(webView);
        WebViewClient client = shadow.getWebViewClient();
        List<String> loaded = new ArrayList<String>();
        String url = shadow.getLastLoadedUrl();
        if (url == null) {
            throw new AssertionError("the screen loaded nothing");
        }
        while (url != null) {
            loaded.add(url);
            if (loaded.size() > 20) {
                throw new AssertionError("still loading after 20 pages");
            }
            webView.loadUrl(NOTHING);
            client.onPageStarted(webView, url, null);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String cookie : header.getValue()) {
                        CookieManager.getInstance().setCookie(url, cookie);
                    }
                }
            }
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            if (status / 100 == 3 && location != null) {
                client.shouldOverrideUrlLoading(webView, new URL(new URL(url), location).toString());
            }
            client.onPageFinished(webView, url);
            url = NOTHING.equals(shadow.getLastLoadedUrl()) ? null : shadow.getLastLoadedUrl();
        }
        return loaded;
    }

    /** Starts an activity by class name, as the launcher icon would. */
    public AppDriver start(String className) {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), className));
    }

    public AppDriver start(Intent intent) {
        launch(intent, -1);
        return this;
    }

    /** The activity on top. */
    public Activity current() {
        return stack.isEmpty() ? null : top().controller.get();
    }

    private Entry top() {
        return stack.get(stack.size() - 1);
    }

    public AppDriver settle() {
        return settle(10000);
    }

    /**
     * Runs the main looper (advancing its clock with real time) and follows started activities
     * until nothing has happened (no task, no request underway) for QUIET_MS or maxMillis have passed.
     */
    public AppDriver settle(long maxMillis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long tick = start;
        long quietSince = start;
        while (true) {
            long now = System.currentTimeMillis();
            if (now - start >= maxMillis || now - quietSince >= QUIET_MS) {
                return this;
            }
            boolean ran = !looper.isIdle();
            looper.idleFor(Duration.ofMillis(now - tick));
            tick = now;
            if (follow() || ran) {
                quietSince = System.currentTimeMillis();
            } else {
                if (requestUnderway()) {
                    quietSince = now;
                }
                sleep(20);
            }
        }
    }

    /**
     * True while another thread runs app or HTTP client code: a request on its way, however slow
     * (the first one in a sandbox spends seconds loading classes). Idle pool threads wait instead.
     * A request in flight counts whatever its thread's state (on a busy machine it may wait for a
     * pooled connection, a lock or the CPU): a client thread running a loopj or OkHttp request, or
     * the stub server with an exchange open.
     */
    private static boolean requestUnderway() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            boolean runnable = thread.getKey().getState() == Thread.State.RUNNABLE;
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (name.equals("com.loopj.android.http.AsyncHttpRequest") || name.startsWith("okhttp3.RealCall")
                        || name.equals(StubServer.class.getName())) {
                    return true;
                }
                if (runnable && (name.startsWith("com.solvilix.") || name.startsWith("okhttp3.")
                        || name.startsWith("retrofit2.") || name.startsWith("com.loopj.")
                        || name.startsWith("org.apache.http."))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Builds the activity the app started last and closes finished ones; true if anything changed. */
    private boolean follow() {
        if (last == null) {
            return false;
        }
        Activity before = current();
        ShadowActivity shadow = shadowOf(last);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        for (ShadowActivity.IntentForResult older; (older = shadow.getNextStartedActivityForResult()) != null; ) {
            System.out.println("AppDriver: also started, not followed: " + older.intent);
        }
        if (started != null) {
            launch(started.intent, started.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.controller.get().isFinishing()) {
                stack.remove(i);
                close(entry);
                if (entry.requestCode >= 0 && i > 0) {
                    ShadowActivity done = shadowOf(entry.controller.get());
                    shadowOf(stack.get(i - 1).controller.get())
                            .receiveResult(entry.intent, done.getResultCode(), done.getResultIntent());
                }
            }
        }
        if (!stack.isEmpty()) {
            // As on a phone, the bottom screen left is the task's root.
            shadowOf(stack.get(0).controller.get()).setIsTaskRoot(true);
        }
        if (!stack.isEmpty() && top().stopped) {
            top().controller.restart().resume();
            top().stopped = false;
        }
        return started != null || current() != before;
    }

    private void launch(Intent intent, int requestCode) {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("AppDriver: no activity for " + intent);
            return;
        }
        ActivityInfo target = info.activityInfo;
        // An <activity-alias> runs its target activity.
        String className = target.targetActivity != null ? target.targetActivity : target.name;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass().getName().equals(className)) {
                    while (stack.size() > i + 1) {
                        close(stack.remove(stack.size() - 1));
                    }
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                            || target.launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
                        top().controller.newIntent(intent);
                        return;
                    }
                    close(stack.remove(i));
                    break;
                }
            }
        }
        // As on a phone, SINGLE_TOP hands the intent to the same screen on top.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && !stack.isEmpty()
                && top().controller.get().getClass().getName().equals(className)) {
            top().controller.newIntent(intent);
            return;
        }
        if (!stack.isEmpty() && !top().stopped) {
            top().controller.pause().stop();
            top().stopped = true;
        }
        try {
            Class<? extends Activity> type = Class.forName(className).asSubclass(Activity.class);
            // A copy made explicit: the started intent stays as recorded, so its result can be
            // delivered (an implicit one no longer matches once a component is set on it).
            Intent explicit = new Intent(intent).setClassName(app, target.name);
            Entry entry = new Entry(Robolectric.buildActivity(type, explicit), intent, requestCode);
            // Robolectric makes every activity a task root; on a phone only the bottom screen is.
            shadowOf(entry.controller.get()).setIsTaskRoot(stack.isEmpty());
            stack.add(entry);
            last = entry.controller.get();
            entry.controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the manifest names a missing activity: " + target.name, e);
        }
    }

    private static void close(Entry entry) {
        if (!entry.stopped) {
            entry.controller.pause().stop();
        }
        entry.controller.destroy();
    }

    /** A view of the current screen by its id name (R.id.NAME), or null. */
    public View view(String idName) {
        Activity activity = current();
        int id = activity.getResources().getIdentifier(idName, "id", "com.solvilix");
        return id == 0 ? null : activity.findViewById(id);
    }

    private View mustView(String idName) {
        View view = view(idName);
        if (view == null) {
            throw new AssertionError("no view " + idName + " on " + screenText());
        }
        return view;
    }

    public AppDriver type(String idName, CharSequence text) {
        ((TextView) mustView(idName)).setText(text);
        return this;
    }

    public AppDriver click(String idName) {
        mustView(idName).performClick();
        return this;
    }

    /**
     * Logs in as a person would: on the welcome screen taps its login button first, then types the
     * user name and password and taps the login button (the activity's login(View) where the button
     * has no id).
     */
    public AppDriver logIn(String username, String password) {
        if (view("tv_username") == null) {
            click("btn_login").settle();
        }
        type("tv_username", username).type("tv_password", password);
        if (view("btn_login") != null) {
            return click("btn_login");
        }
        try {
            current().getClass().getMethod("login", View.class).invoke(current(), (View) null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError("no login button on " + screenText(), e);
        }
        return this;
    }

    /** The current activity's class and the texts a person sees on it, one a line. */
    public String screenText() {
        if (current() == null) {
            return "Screen: none (every activity has finished)";
        }
        StringBuilder out = new StringBuilder("Screen: ").append(current().getClass().getName());
        for (String text : visibleTexts(current().getWindow().getDecorView())) {
            out.append("\n  ").append(text);
        }
        return out.toString();
    }

    static {
        // A phone creates the app's own service that a screen binds (declared in the manifest;
        // HomeActivity's NotificationService), calls its onBind and connects it; Robolectric does
        // that part itself once asked (otherwise a bind connects nothing and creates nothing).
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** Texts of shown TextViews (the hint where the text is empty) under root, in drawing order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the current screen at 720x1280 into a PNG file. */
    public void screenshot(File png) throws IOException {
        View decor = current().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
