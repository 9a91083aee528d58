/*
 * Entry screen with the action bar hidden. Each start asks ReaderUserHandler to load the user, and
 * the overridden onUserLoaded then runs ReaderInitHandler.init(). isFirstActivity returns true to
 * the base class.
 */
package com.solvilix.common.activity;

import android.os.Bundle;

import com.solvilix.common.handler.ReaderInitHandler;
import com.solvilix.common.handler.ReaderUserHandler;
import com.solvilix.reader.R;
import com.solvilix.reader.activity.ReaderActivity;

public class SplashActivity extends ReaderActivity {

    private ReaderInitHandler mInitHandler;
    private ReaderUserHandler mUserHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();
        mInitHandler = new ReaderInitHandler(this);
        mUserHandler = new ReaderUserHandler(this){
            @Override
            protected void onUserLoaded() {
                mInitHandler.init();
            }
        };
    }

    @Override
    protected void onStart() {
        // user() runs before super.onStart(), so user loading starts ahead of the base class's
        // start work.
        mUserHandler.user();
        super.onStart();
    }

    @Override
    protected boolean isFirstActivity(){
        return true;
    }
}
