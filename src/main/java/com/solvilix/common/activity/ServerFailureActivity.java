package com.solvilix.common.activity;

import com.solvilix.reader.R;

/**
 * The server answered that what the app asked for is not there (404).
 */
public class ServerFailureActivity extends NetworkFailureActivity {

    @Override
    protected int getFailureMessage() {
        return R.string.msg_server_failure;
    }
}
