package com.solvilix.reader.activity;

import android.content.Context;
import android.content.Intent;

import com.solvilix.common.activity.WelcomeActivity;
import com.solvilix.community.activity.FootprintDetailsActivity;
import com.solvilix.message.MessageActivity;

/**
 * The reader's message hub: broadcasts, feedback or short messages, by the intent's type.
 */
public class ReaderMessageActivity extends MessageActivity {

    public static Intent createBroadcastIntent(Context context) {
        return innerCreateBroadcastIntent(context, ReaderMessageActivity.class);
    }

    public static Intent createFeedbackIntent(Context context) {
        return innerCreateFeedbackIntent(context, ReaderMessageActivity.class);
    }

    public static Intent createShortMessageIntent(Context context) {
        return innerCreateShortMessageIntent(context, ReaderMessageActivity.class);
    }

    /** A broadcast's link to a footprint article opens that article. */
    @Override
    public void jumpToFootprint(long articleId) {
        startActivity(FootprintDetailsActivity.createIntent(this, articleId));
    }

    /** The session is gone: the welcome screen offers the login again. */
    @Override
    public void jumpToLogin() {
        startActivity(new Intent(this, WelcomeActivity.class));
    }
}
