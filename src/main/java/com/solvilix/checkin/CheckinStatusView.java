/*
 * Wraps an existing layout that shows check-in statistics. The constructor looks up five text
 * views under the given root, and hide and show toggle the root's visibility. render fills the
 * views from a Checkin: the day count is copied as is, a done count is derived for each known
 * task, and the used time of all tasks is added up.
 */
package com.solvilix.checkin;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.model.Checkin;

public class CheckinStatusView {

    private Activity context;

    private View root;

    private TextView numCheckinDays;
    private TextView numTodayBdc;
    private TextView numTodayRead;
    private TextView numTodaySentence;
    private TextView numUsedTime;

    public CheckinStatusView(Activity context, View root) {
        this.context = context;
        this.root = root;

        this.numCheckinDays = (TextView)root.findViewById(R.id.num_checkin_days);
        this.numTodayBdc = (TextView)root.findViewById(R.id.num_today_bdc);
        this.numTodayRead = (TextView)root.findViewById(R.id.num_today_read);
        this.numTodaySentence = (TextView)root.findViewById(R.id.num_today_sentence);
        this.numUsedTime = (TextView)root.findViewById(R.id.num_used_time);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    public void render(Checkin checkin) {
        int wordsNum = 0;
        int readNum = 0;
        int sentenceNum = 0;
        int minute = 0;

        // For each of bdc, read and sentence, the shown count is numToday minus numLeft; for
        // example, 20 today with 5 left shows 15. A task with another name only adds to the time
        // total. A repeated name overwrites the earlier count, while usedTime is summed over every
        // task.
        for (Checkin.Task t : checkin.tasks) {
            if ("bdc".equals(t.name)) {
                wordsNum = t.meta.numToday - t.meta.numLeft;
            }
            else if ("read".equals(t.name)) {
                readNum = t.meta.numToday - t.meta.numLeft;
            }
            else if ("sentence".equals(t.name)) {
                sentenceNum = t.meta.numToday - t.meta.numLeft;
            }

            minute += t.meta.usedTime;
        }

        this.numCheckinDays.setText(Integer.toString(checkin.numCheckinDays));
        this.numTodayBdc.setText(Integer.toString(wordsNum));
        this.numTodayRead.setText(Integer.toString(readNum));
        this.numTodaySentence.setText(Integer.toString(sentenceNum));
        this.numUsedTime.setText(Integer.toString(minute));
    }
}
