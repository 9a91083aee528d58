package com.solvilix.reader.activity;

import android.view.View;
import android.widget.RadioButton;

/**
 * The category buttons sit two to a row, so no RadioGroup links them: a click checks the tapped
 * button only and asks the server to switch the user's category to its tag.
 */
class CategoryClickListener implements View.OnClickListener {

    private final WordFilterActivity activity;

    CategoryClickListener(WordFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.categoryButtons == null) return;
        for (RadioButton button : activity.categoryButtons) {
            button.setChecked(button == view);
        }
        activity.loadCategoryWords((Integer) view.getTag());
    }
}
