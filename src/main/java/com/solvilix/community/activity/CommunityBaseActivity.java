package com.solvilix.community.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solvilix.app.SolvilixActivity;
import com.solvilix.common.activity.NetworkFailureActivity;
import com.solvilix.common.activity.ServerFailureActivity;
import com.solvilix.common.activity.WelcomeActivity;
import com.solvilix.community.CommunityClient;
import com.solvilix.reader.activity.HomeActivity;

/**
 * Base of the community screens: they talk to the server through CommunityClient, and the
 * session and failure callbacks lead to the same screens as the reader's.
 */
public class CommunityBaseActivity extends SolvilixActivity<CommunityClient> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d("onCreate");
    }

    /**
     * Pending requests for this activity are dropped while it still exists.
     */
    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        mClient.cancelRequest(this, true);
        super.onDestroy();
    }

    @Override
    public CommunityClient getClient() {
        return CommunityClient.getInstance();
    }

    @Override
    public void onLogout() {
        home("logout");
    }

    @Override
    public void onRequestLogin() {
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

    @Override
    public void home(String action) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(action);
        startActivity(intent);
        finish();
    }

    @Override
    public void networkFailure() {
        startActivity(new Intent(this, NetworkFailureActivity.class));
        finish();
    }

    @Override
    public void serverFailure() {
        startActivity(new Intent(this, ServerFailureActivity.class));
        finish();
    }
}
