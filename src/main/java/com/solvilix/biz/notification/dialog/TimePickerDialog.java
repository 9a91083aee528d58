/*
 * Dialog that shows a TimePickerView seeded with an hour and minute and reports the chosen time to
 * the host activity on confirm. newInstance puts the time into the arguments, and onAttach keeps
 * the activity both to check whether it is alive and as the OnTimeSetListener. onCreateView reads
 * the arguments and sets up the picker with a 30-minute step and a range from 00:00 to 24:00.
 * Tapping confirm dismisses the dialog, then passes the picker's hour and minute to the listener
 * unless the activity is finishing.
 */
package com.solvilix.biz.notification.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.notification.cview.TimePickerView;

public class TimePickerDialog extends DialogFragment implements View.OnClickListener {

    public interface OnTimeSetListener {
        public void onTimeSet(int hour, int minute);
    }

    public static TimePickerDialog newInstance(int hour, int minute) {
        TimePickerDialog dialog = new TimePickerDialog();
        Bundle bundle = new Bundle();
        // The time is passed in the arguments so the framework can restore it when it recreates
        // the fragment. onCreateView reads it back with the same keys.
        bundle.putInt("hour", hour);
        bundle.putInt("minutes", minute);
        dialog.setArguments(bundle);
        return dialog;
    }

    private Activity activity;
    private OnTimeSetListener listener;
    private TimePickerView picker;

    private int step = 30;
    private int startHour = 0;
    private int endHour = 24;
    private int startMinute = 0;
    private int endMinute = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The host activity must implement OnTimeSetListener, or this cast throws
        // ClassCastException when the dialog attaches.
        this.listener = (OnTimeSetListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme, and only the title bar is removed.
        int style = DialogFragment.STYLE_NO_TITLE;
        setStyle(style, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.biz_fragment_checkin_remind_modify, container, false);

        getDialog().setCanceledOnTouchOutside(true);

        Bundle bundle = getArguments();
        int hour = bundle.getInt("hour");
        int minutes = bundle.getInt("minutes");

        TextView confirm = (TextView) content.findViewById(R.id.confirm);
        picker = (TimePickerView) content.findViewById(R.id.picker);
        // The seeded time is set before the bounds and is not clamped, so it shows exactly as
        // passed. Later button presses are checked against the 00:00 to 24:00 range.
        picker.setTime(hour, minutes);
        picker.setStep(step);
        picker.setEndTime(endHour, endMinute);
        picker.setStartTime(startHour, startMinute);
        confirm.setOnClickListener(this);

        return content;
    }

    private void notifyTimeSet(int hour, int minute) {
        // The time is reported only while the host activity is attached and not finishing.
        if (isActivityAlive() && this.listener != null) {
            this.listener.onTimeSet(hour, minute);
        }
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // The picker is read after dismiss through the stored view reference, so the values the
        // user selected are still available.
        notifyTimeSet(picker.getHour(), picker.getMinutes());
    }

    private boolean isActivityAlive() {
        return this.activity != null && !this.activity.isFinishing();
    }
}
