/*
 * Gives the common screens an APIClient singleton as mClient and attaches the application's cookie
 * store to it when one exists, so requests share that session. The login, home and failure hooks
 * are empty here.
 */
package com.solvilix.common.activity;

import android.os.Bundle;

import com.solvilix.app.BaseApplication;
import com.solvilix.app.SolvilixActivity;
import com.solvilix.http.APIClient;

public class CommonBaseActivity extends SolvilixActivity<APIClient> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication app = (BaseApplication) getApplication();
        if (app.getCookieStore() != null) {
            mClient.setCookieStore(app.getCookieStore());
        }
    }

    @Override
    public APIClient getClient() {
        // Returns the shared singleton, not a new client per activity.
        return APIClient.getInstance();
    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onRequestLogin() {

    }

    @Override
    public void home(String message) {

    }

    @Override
    public void networkFailure() {

    }

    @Override
    public void serverFailure() {

    }
}
