/*
 * Full-screen dialog with up to three NumberPicker columns that returns the displayed text of each
 * visible column's current choice. Its views exist only after onCreate, which Dialog runs on the
 * first show() or create(), so the title, values and column count must be set after that point.
 * Confirm gathers the values, passes them to the listener and dismisses. Dismissing also drops the
 * listener, so it must be set again before each showing.
 */
package com.solvilix.biz.profile.view.impl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solvilix.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class StudyRoomDatePickerDialog extends Dialog {

    private Context context;

    private LinearLayout container;
    private TextView titleView;
    private NumberPicker firstPicker;
    private NumberPicker secondPicker;
    private NumberPicker thirdPicker;

    private OnConfirmListener confirmListener;

    /**
     * allPickers fixes the column order as first, second, third; visiblePickers holds the shown
     * pickers in that order and decides which columns confirm reads.
     */
    private List<NumberPicker> allPickers;
    private List<NumberPicker> visiblePickers;

    public StudyRoomDatePickerDialog(Context context) {
        super(context, R.style.SolvilixBase_DatePickerDialog_NoTitle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.biz_layout_studyroom_profile_datepicker);

        container = (LinearLayout) findViewById(R.id.picker_container);
        titleView = (TextView) findViewById(R.id.picker_title);
        TextView confirmButton = (TextView) findViewById(R.id.picker_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pickers with displayed values contribute, so the list can be shorter than
                // the visible count: with the first picker showing {"1990","1991"} at value 1 and
                // the second cleared by setSecondValues(null), confirm yields ["1991"].
                List<String> values = new ArrayList<>();
                for (NumberPicker picker : visiblePickers) {
                    if (picker.getDisplayedValues() != null && picker.getDisplayedValues().length != 0) {
                        values.add(picker.getDisplayedValues()[picker.getValue()]);
                    }
                }

                // The listener runs before dismiss(), which is the call that nulls it.
                if (confirmListener != null) {
                    confirmListener.onConfirm(values);
                }
                dismiss();
            }
        });
        TextView cancelButton = (TextView) findViewById(R.id.picker_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        firstPicker = (NumberPicker) findViewById(R.id.first_picker);
        tintDivider(firstPicker);
        secondPicker = (NumberPicker) findViewById(R.id.second_picker);
        tintDivider(secondPicker);
        thirdPicker = (NumberPicker) findViewById(R.id.third_picker);
        tintDivider(thirdPicker);

        allPickers = new ArrayList<>();
        visiblePickers = new ArrayList<>();

        allPickers.clear();
        allPickers.add(firstPicker);
        allPickers.add(secondPicker);
        allPickers.add(thirdPicker);
        visiblePickers.clear();

        // Every column starts hidden; setVisibleColumns is what shows them.
        for (NumberPicker picker : allPickers) {
            picker.setVisibility(View.GONE);
        }
    }

    public void setPickerTitle(String title) {
        titleView.setText(title);
    }

    public void setFirstValues(String[] values) {
        // Clearing the displayed values before changing the range keeps the old array from being
        // indexed under the new range, and setting them afterwards makes the new array cover min
        // to max. values must be non-null and non-empty, since length 0 asks for setMaxValue(-1).
        firstPicker.setDisplayedValues(null);
        firstPicker.setMinValue(0);
        firstPicker.setMaxValue(values.length - 1);
        firstPicker.setDisplayedValues(values);
        firstPicker.invalidate();
    }

    public void setSecondValues(String[] values) {
        // A null or empty array leaves a single slot with no displayed text, which confirm then
        // skips.
        if (values == null || values.length == 0) {
            secondPicker.setDisplayedValues(null);
            secondPicker.setMinValue(0);
            secondPicker.setMaxValue(0);
            secondPicker.invalidate();
        } else {
            secondPicker.setDisplayedValues(null);
            secondPicker.setMinValue(0);
            secondPicker.setMaxValue(values.length - 1);
            secondPicker.setDisplayedValues(values);
            secondPicker.invalidate();
        }
    }

    /**
     * columns must be 0 to 3; visiblePickers is appended to and never reset here, so a second call
     * adds the same pickers again.
     */
    public void setVisibleColumns(int columns) {
        for (int i = 0; i < columns; i++) {
            allPickers.get(i).setVisibility(View.VISIBLE);
            visiblePickers.add(allPickers.get(i));
        }
    }

    public NumberPicker getFirstPicker() {
        return firstPicker;
    }

    public NumberPicker getSecondPicker() {
        return secondPicker;
    }

    @Override
    public void show() {
        super.show();
        // The window is stretched to fill the screen each time it is shown, and
        // FLAG_ALT_FOCUSABLE_IM inverts the window's focusable state with respect to the input
        // method.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        confirmListener = null;
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    // Makes the input field unfocusable and recolors the private selection divider through reflection
    private static void tintDivider(NumberPicker picker) {
        if (picker != null) {
            // Assumes the picker's child 0 is an EditText, otherwise the cast throws; if the
            // mSelectionDivider lookup or write fails, the exception is logged and the default
            // divider stays.
            EditText editText = (EditText) picker.getChildAt(0);
            editText.clearFocus();
            editText.setFocusable(false);

            int count = picker.getChildCount();
            for(int i=0; i<count; i++){
                try {
                    Field selectionDivider = picker.getClass().getDeclaredField("mSelectionDivider");
                    selectionDivider.setAccessible(true);
                    selectionDivider.set(picker, new ColorDrawable
                            (picker.getResources().getColor(R.color.color_298_green)));
                    picker.invalidate();
                }   catch(Exception e) {
                    Log.d("setDividerColor", e.toString());
                }
            }
        }
    }

    public interface OnConfirmListener {
        void onConfirm(List<String> values);
    }
}
