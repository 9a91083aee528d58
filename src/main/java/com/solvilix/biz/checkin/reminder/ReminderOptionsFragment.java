/*
 * Shows a reminder that is already set. newInstance stores the options as JSON text in the
 * fragment's arguments, and onCreateView reads them back to show the remind time. The change
 * button asks the hosting VoiceReminderActivity to show the voice settings.
 */
package com.solvilix.biz.checkin.reminder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.api.checkin.model.ReminderOptions;
import com.solvilix.base.http.Model;
import com.solvilix.biz.common.BizBase;

/**
 * The reminder as set: its time, and a button to change it (the voice settings again).
 */
public class ReminderOptionsFragment extends BizBase {

    /**
     * The options travel as JSON text in the arguments bundle, so the view can be rebuilt from the
     * arguments alone.
     */
    public static ReminderOptionsFragment newInstance(ReminderOptions options) {
        ReminderOptionsFragment fragment = new ReminderOptionsFragment();
        Bundle args = new Bundle();
        args.putString("options", Model.toJson(options));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_checkin_fragment_reminder_options, container, false);
        ReminderOptions options = Model.fromJson(getArguments().getString("options"), ReminderOptions.class);
        ((TextView) view.findViewById(R.id.reminder_time)).setText(options.remindTime);
        // The cast requires the host to be VoiceReminderActivity; any other host throws
        // ClassCastException on the tap.
        view.findViewById(R.id.reminder_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VoiceReminderActivity) getActivity()).showVoiceSettings();
            }
        });
        return view;
    }
}
