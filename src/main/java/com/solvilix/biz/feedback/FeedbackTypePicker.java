/*
 * Builds a tappable list of feedback types, two per row, inside a parent ViewGroup, and tracks
 * which one is selected. setFeedbackTypes inflates one row container for every two types, tags
 * each text view with its type key and registers the picker as its click listener. A click reads
 * the tag back and marks only the matching option as selected. After building, the first type is
 * preselected and the last row's bottom divider is hidden.
 */
package com.solvilix.biz.feedback;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.model.FeedbackCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈的类型选择列表
 */
public class FeedbackTypePicker implements View.OnClickListener{

    /**
     * Pairs a type key with the text view that shows it, so select can update the selected state
     * of every option.
     */
    private class TypeOption{
        private String optionKey;
        private TextView optionView;

        public TypeOption(String key, TextView view){
            optionKey = key;
            optionView = view;
        }
    }
    private ViewGroup parent;
    /**
     * Key of the selected type as a string; null until setFeedbackTypes or a click sets it.
     */
    private String selectedId;
    private List<TypeOption> options;
    private LayoutInflater inflater;
    private View container;
    /**
     * leftView and rightView hold the slots of the row being filled; both are null when the next
     * option must start a new row.
     */
    private TextView leftView;
    private TextView rightView;
    private View bottomLine;

    public FeedbackTypePicker(ViewGroup viewGroup) {
        this.options = new ArrayList<>();
        this.parent = viewGroup;
        this.inflater = LayoutInflater.from(parent.getContext());
    }

    private void addOption(String type, String value) {
        // A new row is inflated and added to the parent only when neither slot is in use;
        // bottomLine always points to the newest row's divider.
        if(leftView == null && rightView == null) {
            container = inflater.inflate(R.layout.biz_layout_feedback_type_container, parent, false);
            bottomLine = container.findViewById(R.id.feedback_type_container_bottom_line);
            parent.addView(container);
        }
        // Types fill the left slot and then the right one; e.g. three types give row one with type
        // 0 and type 1, and row two with type 2 on the left and its right slot left empty.
        if (leftView == null) {
            leftView = (TextView) container.findViewById(R.id.feedback_type_container_left);
            leftView.setTag(type);
            leftView.setText(value);
            leftView.setOnClickListener(this);
            options.add(new TypeOption(type, leftView));
        } else if(rightView == null) {
            rightView = (TextView) container.findViewById(R.id.feedback_type_container_right);
            rightView.setTag(type);
            rightView.setText(value);
            rightView.setOnClickListener(this);
            options.add(new TypeOption(type, rightView));

            // Clearing both slots after the right one is filled makes the next addOption inflate a
            // fresh row.
            leftView = null;
            rightView = null;
        }
    }

    private void reset(String id) {
        // Hides the divider of the last row only, and needs at least one prior addOption or
        // bottomLine would be null; setFeedbackTypes meets this by calling reset only for a
        // non-empty list.
        bottomLine.setVisibility(View.GONE);
        leftView = null;
        rightView = null;
        container = null;
        bottomLine = null;
        // Clearing the row state means a later setFeedbackTypes starts new rows below the old
        // ones, and options keeps the earlier entries.
        select(id);
    }

    private void select(String id) {
        selectedId = id;
        // Selects the option whose key matches and deselects all others; an id that matches none
        // leaves every option deselected while still being stored.
        for(TypeOption option: options) {
            if (TextUtils.equals(id, option.optionKey)) {
                option.optionView.setSelected(true);
            } else {
                option.optionView.setSelected(false);
            }
        }
    }

    public long getSelectedId() {
        // Returns -1 before anything is selected; otherwise the key is parsed as a long, so a
        // non-numeric key throws NumberFormatException.
        return selectedId == null ? -1 : Long.valueOf(selectedId);
    }

    @Override
    public void onClick(View view) {
        // The tag is the type key set in addOption.
        String id = (String) view.getTag();
        if (id != null) {
            select(id);
        }
    }

    public void setFeedbackTypes(List<FeedbackCategory.FeedbackType> types) {
        // A null or empty list does nothing: no rows are built and the selection stays null.
        if (types != null && !types.isEmpty()) {
            for (FeedbackCategory.FeedbackType type : types) {
                addOption(type.type, type.value);
            }
            // Preselects the first type, so getSelectedId gives its key right after a non-empty
            // list is set.
            reset(types.get(0).type);
        }
    }
}
