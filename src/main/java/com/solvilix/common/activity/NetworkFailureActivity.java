package com.solvilix.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvilix.reader.R;
import com.solvilix.reader.activity.ReaderActivity;

/**
 * The server could not be reached. Retry starts the app again from the splash screen.
 */
public class NetworkFailureActivity extends ReaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failure);
        ((TextView) findViewById(R.id.failure_message)).setText(getFailureMessage());
    }

    protected int getFailureMessage() {
        return R.string.msg_network_failure;
    }

    public void retry(View v) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected boolean isFirstActivity() {
        return true;
    }
}
