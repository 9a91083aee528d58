package com.solvilix.reader.activity;

import android.content.Context;
import android.content.Intent;

import com.solvilix.reader.R;
import com.solvilix.reader.action.panel.ActionPanelSearchLayout;
import com.solvilix.reader.action.panel.SearchPanelPresenter;

/**
 * A finished intensive-reading chapter: the text with the quizzes' answers and explanations.
 * Nothing is submitted from here.
 */
public class IntensiveReadingAnlsActivity extends IntensiveReadingActivity {

    private SearchPanelPresenter searchPresenter;

    public static Intent createIntent(Context context, String name, long bookId, int price, long articleId, boolean purchased) {
        return fillIntent(new Intent(context, IntensiveReadingAnlsActivity.class), name, bookId, price, articleId, purchased);
    }

    /** Closes the word lookup before the analysis of a tapped question opens. */
    public void closePanel() {
        dismissWordSearch();
        if (searchPresenter != null && searchPresenter.isLayoutShown()) {
            ((ActionPanelSearchLayout) findViewById(R.id.search_panel_layout)).close();
        }
    }

    /** A word tapped in the finished text: its lookup opens in the panel at the bottom. */
    @Override
    public void searchWord(String word) {
        if (searchPresenter == null) {
            searchPresenter = new SearchPanelPresenter(this, (ActionPanelSearchLayout) findViewById(R.id.search_panel_layout));
        }
        searchPresenter.search(word);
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
