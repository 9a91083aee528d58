/*
 * Fills a vertical panel with labelled rows of option circles. bindOptions clears the panel,
 * always adds the answer row, and adds the correct-options row only when wrongOptions is
 * non-empty; each circle is the OptionItem's own view, moved into the new row.
 */
package com.solvilix.reader.action.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.reader.R;

import java.util.List;

/**
 * Paragraph sorting analysis: the user's order (right or wrong per slot) above the correct
 * options for the slots that were missed.
 */
public class APQParagraphSortingAnlsLayout extends LinearLayout {

    public APQParagraphSortingAnlsLayout(Context context) {
        this(context, null);
    }

    public APQParagraphSortingAnlsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void bindOptions(List<OptionItem> answerOptions, List<OptionItem> wrongOptions) {
        // Rebinding starts from an empty panel, so rows never stack up.
        removeAllViews();
        addRow(R.string.apq_sorting_answer, answerOptions);
        if (!wrongOptions.isEmpty()) {
            addRow(R.string.apq_sorting_correct, wrongOptions);
        }
    }

    private void addRow(int title, List<OptionItem> items) {
        TextView label = new TextView(getContext());
        label.setText(title);
        addView(label);
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        // A 36dp circle in pixels: at density 2.0 that is 72px, with a 72 / 4 = 18px right margin.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        for (OptionItem item : items) {
            View circle = item.getCircleView();
            // A view can have only one parent, and addView throws if it already has one. This
            // covers circles still held by a row from an earlier binding, which removeAllViews
            // does not detach.
            if (circle.getParent() instanceof ViewGroup) {
                ((ViewGroup) circle.getParent()).removeView(circle);
            }
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = size / 4;
            row.addView(circle, params);
        }
        addView(row);
    }
}
