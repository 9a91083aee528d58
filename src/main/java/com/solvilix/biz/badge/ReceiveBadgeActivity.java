package com.solvilix.biz.badge;

import android.content.Context;
import android.content.Intent;

import com.solvilix.common.activity.BadgeActivity;

/**
 * The badges waiting to be received (a "badger.deferredaward" notification): the app's badge
 * claiming screen, opened without a notification of its own to ignore.
 */
public class ReceiveBadgeActivity extends BadgeActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ReceiveBadgeActivity.class);
    }
}
