package com.solvilix.community;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.app.BaseApplication;
import com.solvilix.biz.common.util.CommonPrefs;
import com.solvilix.http.APIClient;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.activity.HomeActivity;
import com.solvilix.stubserver.AppDriver;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the community tests: logs a seed user in against a stub server, opens the home
 * screen's community tab and taps its rows, and finds views by their text.
 */
public final class CommunityTabDriver {

    private CommunityTabDriver() {
    }

    /** Points the app at the server and logs the user in, as the login screen does. */
    public static void logIn(String baseUrl, String username, String password) {
        Context app = RuntimeEnvironment.getApplication();
        CommonPrefs.setDebugMode(app, true);
        CommonPrefs.setApiBaseUrl(app, baseUrl);
        AppDriver.useServer(baseUrl);
        APIClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        ReaderClient.getInstance().setCookieStore(((BaseApplication) app).getCookieStore());
        ((BaseApplication) app).getCookieStore().clear();
        AppDriver.logInThroughClient(username, password);
    }

    /** The home screen with its community tab shown (and its notification dots fetched). */
    public static AppDriver communityTab() {
        Context app = RuntimeEnvironment.getApplication();
        AppDriver driver = new AppDriver().start(new Intent(app, HomeActivity.class)).settle();
        driver.click("toolbar_home_tab_community").settle();
        return driver;
    }

    /** Taps the community tab's row with this title and follows what it opens. */
    public static void tapRow(AppDriver driver, String title) {
        Fragment tab = ((HomeActivity) driver.current()).getSupportFragmentManager().findFragmentByTag("community");
        ViewGroup menu = (ViewGroup) tab.getView().findViewById(id(driver, "container_menu"));
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (AppDriver.visibleTexts(menu.getChildAt(i)).contains(title)) {
                menu.getChildAt(i).performClick();
                driver.settle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    public static int id(AppDriver driver, String name) {
        return driver.current().getResources().getIdentifier(name, "id", "com.solvilix");
    }

    /** The shown view on the current screen whose text is exactly this, or null. */
    public static TextView text(AppDriver driver, String text) {
        return find(driver.current().getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row that shows this text, as a finger on it would, and follows. */
    public static void tapListRow(AppDriver driver, String text) {
        View view = text(driver, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + driver.screenText());
        }
        while (!(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        driver.settle();
    }

    /** Taps the view showing this text (or the nearest clickable parent) and follows. */
    public static void tapText(AppDriver driver, String text) {
        View view = text(driver, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + driver.screenText());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        driver.settle();
    }
}
