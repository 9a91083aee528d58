package com.solvilix.app;

import android.content.Intent;
import android.net.Uri;

import com.solvilix.http.APIClient;
import com.solvilix.http.HttpClient;
import com.solvilix.model.App;

/**
 * The older core's activity. home() is the shared one (the backhome intent, which clears the
 * task); the first activity of the app closes on back instead of opening home.
 */
public abstract class SolvilixActivity<T extends APIClient> extends BaseActivity<T> {

    protected boolean isFirstActivity() {
        return false;
    }

    protected void checkUpdate() {
    }

    @Override
    public void onBackPressed() {
        if (isFirstActivity()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens a recommended app, or its download page (rateUrl, relative to APIClient.HOST) when it
     * is not installed.
     */
    public void startApp(App app) {
        Intent i = getPackageManager().getLaunchIntentForPackage(app.identifier);
        if (i == null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(HttpClient.getAbsoluteUrl(app.rateUrl, APIClient.HOST))));
            } catch (Exception ignored) {
            }
        } else {
            startActivity(i);
        }
    }
}
