/*
 * Shows reading statistics from a Stats object passed in the arguments, with up to seven day
 * buttons. Choosing a button fills six text views with that day's values. Each series in Stats is
 * indexed by day, and each entry is a list whose element 0 is a date-time string and element 1 is
 * the value shown.
 */
package com.solvilix.reader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solvilix.reader.R;
import com.solvilix.reader.common.ReaderFragment;
import com.solvilix.reader.model.Stats;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReadingStatsDetailFragment extends ReaderFragment {

    /**
     * Output pattern for the button labels, applied after parsing with dateTimeFormat.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMd, yy", Locale.US);

    /**
     * Input pattern expected for element 0 of each stats entry.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    private Stats stats;

    private TextView finishedArticlesAccumulativeView;

    private TextView finishedArticlesDailyView;

    private TextView encounteredWordsDailyView;

    private TextView activatedWordsDailyView;

    private TextView encounteredWordsAccumulativeView;

    private TextView activatedWordsAccumulativeView;

    private Button[] buttons;

    /**
     * Stores the Stats under the "stats" key, which onCreate reads back.
     */
    public static ReadingStatsDetailFragment newInstance(Stats s) {
        ReadingStatsDetailFragment f = new ReadingStatsDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("stats", s);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on creation through newInstance. Without arguments, getArguments returns null and
        // this line throws.
        stats = (Stats) getArguments().getSerializable("stats");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reading_stats_detail, container, false);

        finishedArticlesAccumulativeView = (TextView) v.findViewById(R.id.finished_articles_accumulative);
        finishedArticlesDailyView = (TextView) v.findViewById(R.id.finished_articles_daily);
        encounteredWordsDailyView = (TextView) v.findViewById(R.id.encountered_words_daily);
        activatedWordsDailyView = (TextView) v.findViewById(R.id.activated_words_daily);
        encounteredWordsAccumulativeView = (TextView) v.findViewById(R.id.encountered_words_accumulative);
        activatedWordsAccumulativeView = (TextView) v.findViewById(R.id.activated_words_accumulative);

        buttons = new Button[] {
                (Button) v.findViewById(R.id.button1),
                (Button) v.findViewById(R.id.button2),
                (Button) v.findViewById(R.id.button3),
                (Button) v.findViewById(R.id.button4),
                (Button) v.findViewById(R.id.button5),
                (Button) v.findViewById(R.id.button6),
                (Button) v.findViewById(R.id.button7)
        };

        // Every button starts blank and disabled. Only days that have data are enabled below.
        for (Button b : buttons) {
            b.setOnClickListener(buttonClickListener);
            b.setText("");
            b.setEnabled(false);
        }

        if (stats != null) {
            // Labels min(stats.length, 7) buttons. For example, a length of 5 enables buttons 0 to
            // 4 and leaves 5 and 6 disabled.
            for (int i = 0; i < Math.min(stats.length, buttons.length); i++) {
                // Day labels come only from the activatedWordsAccumulative series.
                String date = stats.activatedWordsAccumulative.get(i).get(0);
                try {
                    Date d = dateTimeFormat.parse(date);
                    date = dateFormat.format(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                buttons[i].setText(date);
                buttons[i].setEnabled(true);
            }
        }

        // Selects the first day initially. This does nothing when stats is null or its length is
        // 0.
        selectDay(0);

        return v;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Stays -1 if the clicked view is not one of the buttons, and selectDay then returns
            // without selecting anything.
            int selectedButton = -1;

            // Clears the selected state on all buttons before selectDay marks the clicked one, so
            // at most one stays selected.
            for (int i = 0; i < buttons.length; i++) {
                Button b = buttons[i];
                if (b.isSelected()) {
                    b.setSelected(false);
                }
                if (b == v) {
                    selectedButton = i;
                }
            }

            selectDay(selectedButton);
        }
    };

    private void selectDay(int day) {

        // Rejects days outside the data. Buttons past stats.length are disabled, so they cannot
        // reach here by a click.
        if (stats == null || day < 0 || day >= stats.length) {
            return;
        }

        buttons[day].setSelected(true);

        // Each view shows element 1 of the chosen day's entry in its series.
        finishedArticlesAccumulativeView.setText(stats.finishedArticlesAccumulative.get(day).get(1));
        finishedArticlesDailyView.setText(stats.finishedArticlesDaily.get(day).get(1));
        encounteredWordsDailyView.setText(stats.encounteredWordsDaily.get(day).get(1));
        activatedWordsDailyView.setText(stats.activatedWordsDaily.get(day).get(1));
        encounteredWordsAccumulativeView.setText(stats.encounteredWordsAccumulative.get(day).get(1));
        activatedWordsAccumulativeView.setText(stats.activatedWordsAccumulative.get(day).get(1));
    }
}
