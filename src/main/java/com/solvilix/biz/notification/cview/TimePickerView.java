/*
 * Compound view that lets the user step a time of day up and down with the add and subtract
 * buttons and shows it as HH:mm. The time is kept as a single count of minutes, and getHour and
 * getMinutes derive the two parts from it. Bounds come from the startValue and endValue
 * attributes, with defaults of 0 and 1440, and setStartTime and setEndTime can replace them. The
 * label is redrawn only by setTime and the button clicks, so a caller should call setTime after
 * inflation to show a starting value.
 */
package com.solvilix.biz.notification.cview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvilix.R;

public class TimePickerView extends RelativeLayout {

    private TextView hourText;
    private ImageView addButton;
    private ImageView subtractButton;

    // Selected time and bounds, all in minutes of the day
    private int currentMinutes = 0;
    private int endMinutes;
    private int startMinutes;

    /**
     * Minutes added or removed per button press.
     */
    private int step = 30;

    public TimePickerView(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.biz_layout_picker, this);

        TypedArray a = context.obtainStyledAttributes(attributeSet,
                R.styleable.TimePickerView);
        endMinutes = a.getInt(R.styleable.TimePickerView_endValue, 24 * 60);
        startMinutes = a.getInt(R.styleable.TimePickerView_startValue, 0);
        a.recycle();

        addButton = (ImageView) this.findViewById(R.id.add);
        subtractButton = (ImageView) this.findViewById(R.id.substract);
        hourText = (TextView) this.findViewById(R.id.hour);

        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The bound is checked before the step is added. With an end of 1440 and a step of
                // 30, a value of 1410 becomes 1440, shown as 24:00, and further presses are
                // ignored.
                if (currentMinutes < endMinutes) {
                    currentMinutes += step;
                    refreshHour();
                }

            }
        });

        subtractButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // This mirrors the add button against startMinutes. From 30 with a start of 0, one
                // press gives 0.
                if (currentMinutes > startMinutes) {
                    currentMinutes -= step;
                    refreshHour();
                }

            }
        });
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setEndTime(int hour, int minute) {
        // For example, (24, 0) gives 1440, the same as the XML default.
        endMinutes = hour * 60 + minute;
    }

    public void setStartTime(int hour, int minute) {
        startMinutes = hour * 60 + minute;
    }

    public int getHour() {
        return currentMinutes / 60;
    }

    /**
     * For example, 570 minutes gives 9 from getHour and 30 here, shown as 09:30.
     */
    public int getMinutes() {
        return currentMinutes % 60;
    }

    public void setTime(int hour, int minute) {
        // The value is taken as given and not checked against the bounds.
        currentMinutes = hour * 60 + minute;
        refreshHour();
    }

    private void refreshHour() {
        hourText.setText(String.format("%02d:%02d", getHour(), getMinutes()));
    }
}
