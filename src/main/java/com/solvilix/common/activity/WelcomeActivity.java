package com.solvilix.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvilix.reader.R;
import com.solvilix.reader.activity.ReaderActivity;

/**
 * Shown when there is no session: log in or sign up. Home, once opened, clears it from the task.
 */
public class WelcomeActivity extends ReaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getSupportActionBar().hide();
    }

    public void login(View v) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void signup(View v) {
        startActivity(new Intent(this, SignupActivity.class));
    }

    @Override
    protected boolean isFirstActivity() {
        return true;
    }
}
