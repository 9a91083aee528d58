/*
 * Runs after a third-party login: it loads the user through ReaderUserHandler.user and then calls
 * ReaderInitHandler.init once onUserLoaded fires. The init handler is created first because the
 * user callback needs it. No layout is set.
 */
package com.solvilix.common.activity;

import android.os.Bundle;

import com.solvilix.common.handler.ReaderInitHandler;
import com.solvilix.common.handler.ReaderUserHandler;
import com.solvilix.reader.activity.ReaderActivity;

/**
 * 加载用户信息和必要配置的地方。
 */
public class ReaderThirdPartLoginFinishedActivity extends ReaderActivity {

    private ReaderInitHandler mInitHandler;

    private ReaderUserHandler mUserHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInitHandler = new ReaderInitHandler(this);

        mUserHandler = new ReaderUserHandler(this) {
            @Override
            protected void onUserLoaded() {
                mInitHandler.init();
            }
        };

        mUserHandler.user();
    }

}
