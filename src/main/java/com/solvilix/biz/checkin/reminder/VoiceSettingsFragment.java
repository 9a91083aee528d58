/*
 * Lets the user pick a daily reminder time on an hour wheel and a minute wheel, then saves it. The
 * save button sends the two selected texts to the reminder API. On success the same texts are
 * parsed into numbers for ReminderAlarm.set, and then the listener, if one was set, is asked to
 * reload. A failed request goes to the shared exception handling, or else to a toast of its
 * message.
 */
package com.solvilix.biz.checkin.reminder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.R;
import com.solvilix.api.checkin.model.ReminderOptions;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.api.service.ReminderApiService;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sets the reminder's time on two wheels (hour, minute): saved on the server, then set on the
 * device's alarm, then the host reloads the options.
 */
public class VoiceSettingsFragment extends BizBase {

    /**
     * Called only after a save succeeds. Without a listener the save still reaches the server and
     * the alarm, but the host is not refreshed.
     */
    public interface Listener {
        void onReload();
    }

    private Listener listener;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    public static VoiceSettingsFragment newInstance() {
        return new VoiceSettingsFragment();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_checkin_fragment_voice_settings, container, false);
        hourWheel = (WheelView) view.findViewById(R.id.reminder_hour);
        // twoDigits(24, 1) gives "00" to "23", so position 21 starts the wheel on "21".
        hourWheel.setItems(twoDigits(24, 1));
        hourWheel.setSeletion(21);
        minuteWheel = (WheelView) view.findViewById(R.id.reminder_minute);
        // Minutes step by 5, giving 12 items from "00", "05" up to "55"; position 0 is "00".
        minuteWheel.setItems(twoDigits(60, 5));
        minuteWheel.setSeletion(0);
        view.findViewById(R.id.reminder_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(hourWheel.getSeletedItem(), minuteWheel.getSeletedItem());
            }
        });
        return view;
    }

    /**
     * For example, count 60 with step 5 yields i = 0, 5, …, 55. Formatting with Locale.US keeps
     * the digits ASCII, so Integer.parseInt in save can read them back.
     */
    private static List<String> twoDigits(int count, int step) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < count; i += step) {
            items.add(String.format(java.util.Locale.US, "%02d", i));
        }
        return items;
    }

    private void save(final String hour, final String minute) {
        showLoading();
        ReminderApiService.getInstance(getActivity()).updateReminderOptions(false, hour, minute)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ReminderOptions>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<ReminderOptions>() {
                    @Override
                    public void onSuccess(ReminderOptions options) {
                        hideLoading();
                        // The wheel texts are two-digit numbers, so "21" and "05" parse to 21 and
                        // 5. The device alarm is set only after the server has accepted the time.
                        ReminderAlarm.set(getActivity(), Integer.parseInt(hour), Integer.parseInt(minute));
                        if (listener != null) {
                            listener.onReload();
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }
}
