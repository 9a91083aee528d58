/*
 * Builds a paragraph-sorting answer widget: bindOptions fills the slot row and the option row and
 * wires their taps. fix moves a tapped option into the first open empty slot, and unfix sends a
 * slot's option back to the option row. The placed list runs parallel to slots, so index i in
 * placed, in slots and in an item's learning index all name the same slot. The listener hears each
 * placement and removal after the views have been updated.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Paragraph sorting: a row of slots (numbered empty slots and options given in advance) above the
 * options still to place. Tapping an option puts it into the first empty slot; tapping a filled
 * slot takes its option back.
 */
public class APQParagraphSortingLayout extends LinearLayout {

    /**
     * Reports placements and removals made by taps; bindOptions itself reports nothing.
     */
    public interface OptionFixedListener {
        /** item now sits in the slot whose index is item.getLearningIndex(). */
        void onOptionFixed(OptionItem item);

        /** The slot at previousIdx was emptied. */
        void onOptionUnfixed(int previousIdx);
    }

    private final LinearLayout slotRow;
    private final LinearLayout optionRow;
    private List<OptionItem> slots = new ArrayList<>();
    private List<OptionItem> options = new ArrayList<>();
    /** The option placed in each slot, or null. */
    private List<OptionItem> placed = new ArrayList<>();
    private OptionFixedListener listener;

    public APQParagraphSortingLayout(Context context) {
        this(context, null);
    }

    public APQParagraphSortingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView hint = new TextView(context);
        hint.setText(R.string.apq_sorting_answer);
        addView(hint);
        slotRow = new LinearLayout(context);
        slotRow.setGravity(Gravity.CENTER_VERTICAL);
        addView(slotRow);
        optionRow = new LinearLayout(context);
        optionRow.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 16 dp converted to pixels; at density 2.0 the gap above the option row is 32 px.
        params.topMargin = (int) (16 * context.getResources().getDisplayMetrics().density);
        addView(optionRow, params);
    }

    /**
     * Replaces both lists and starts placed with one null per slot, so any earlier placement is
     * dropped without a listener call; both rows are rebuilt from the items' own circle views.
     */
    public void bindOptions(List<OptionItem> slots, List<OptionItem> options) {
        this.slots = slots;
        this.options = options;
        placed = new ArrayList<>();
        slotRow.removeAllViews();
        optionRow.removeAllViews();
        for (int i = 0; i < slots.size(); i++) {
            final OptionItem slot = slots.get(i);
            slot.setLearningIndex(i);
            placed.add(null);
            // The loop index is copied into a final local so the click listener can capture it.
            final int index = i;
            addCircle(slotRow, slot.getCircleView());
            // Type 35 is an open slot; others (34) were given in advance and stay fixed.
            if (slot.getType() == 35) {
                slot.getCircleView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unfix(index);
                    }
                });
            }
        }
        for (final OptionItem option : options) {
            addCircle(optionRow, option.getCircleView());
            option.getCircleView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    fix(option);
                }
            });
        }
    }

    /**
     * A view can have only one parent, so the circle is taken off its old row before it is added
     * to this one.
     */
    private void addCircle(LinearLayout row, View circle) {
        if (circle.getParent() instanceof ViewGroup) {
            ((ViewGroup) circle.getParent()).removeView(circle);
        }
        // A 36 dp square with a quarter of that as right margin; at density 3.0 that is 108 px
        // with a 27 px gap.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.rightMargin = size / 4;
        row.addView(circle, params);
    }

    /**
     * Scans slots from the left for the first open slot (type 35) with nothing placed. For slot
     * types [34, 35, 35] with index 1 already filled, the option lands in index 2. With no free
     * slot nothing changes and the listener is not called.
     */
    private void fix(OptionItem option) {
        for (int i = 0; i < slots.size(); i++) {
            OptionItem slot = slots.get(i);
            if (slot.getType() == 35 && placed.get(i) == null) {
                placed.set(i, option);
                option.setLearningIndex(i);
                // INVISIBLE rather than GONE keeps the option's space, so the other options do not
                // shift.
                option.getCircleView().setVisibility(View.INVISIBLE);
                slot.getCircleView().setText(option.getOption().getCode());
                slot.getCircleView().setOptionStats(36);
                if (listener != null) {
                    listener.onOptionFixed(option);
                }
                // Stops at the first free slot so one tap fills only one slot.
                return;
            }
        }
    }

    /**
     * Reached only from taps on open slots; tapping an empty one returns early with no callback.
     */
    private void unfix(int index) {
        OptionItem option = placed.get(index);
        if (option == null) {
            return;
        }
        placed.set(index, null);
        // -1 marks the option as not placed; its circle reappears in the option row, where it kept
        // its space.
        option.setLearningIndex(-1);
        option.getCircleView().setVisibility(View.VISIBLE);
        OptionItem slot = slots.get(index);
        slot.getCircleView().setOptionStats(32);
        slot.setChecked(true);
        if (listener != null) {
            listener.onOptionUnfixed(index);
        }
    }

    public void setOnOptionFixedListener(OptionFixedListener listener) {
        this.listener = listener;
    }
}
