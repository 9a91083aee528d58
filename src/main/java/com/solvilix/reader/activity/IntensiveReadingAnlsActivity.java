package com.solvilix.reader.activity;

import android.content.Context;
import android.content.Intent;

/**
 * A finished intensive-reading chapter: the text with the quizzes' answers and explanations.
 * Nothing is submitted from here.
 */
public class IntensiveReadingAnlsActivity extends IntensiveReadingActivity {

    public static Intent createIntent(Context context, String name, long bookId, int price, long articleId, boolean purchased) {
        return fillIntent(new Intent(context, IntensiveReadingAnlsActivity.class), name, bookId, price, articleId, purchased);
    }

    /** Closes the word search before the analysis of a tapped question opens. */
    public void closePanel() {
        dismissWordSearch();
    }

    /** Pulls the analysis panel down if it is open; true if it was. */
    public boolean hideSubPanel() {
        if (questionLayout != null && questionLayout.isExpanded()) {
            questionLayout.collapse();
            return true;
        }
        return false;
    }
}
