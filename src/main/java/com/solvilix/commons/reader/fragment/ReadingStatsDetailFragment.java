/*
 * Shows the per-day reading figures from one Stats object. A row of up to seven buttons is
 * labelled with reformatted dates, and six text fields show the values for the chosen day. Stats
 * arrives through the argument bundle built by newInstance and is read back in onCreate, before
 * onCreateView runs. The click listener and updateView share the button array: the listener clears
 * every selection and finds the clicked index, then updateView marks that button and fills in the
 * values. Day 0 is shown when the view is first built.
 */
package com.solvilix.commons.reader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solvilix.app.BaseFragment;
import com.solvilix.commons.reader.activity.ReadingClient;
import com.solvilix.model.Stats;
import com.solvilix.reader.commons.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ReadingStatsDetailFragment extends BaseFragment<ReadingClient> {
    public static final String STATS_EXTRA_KEY = "com.solvilix.reader.activity.StatsDetailActivity#STATS_EXTRA_KEY";
    public static final String STATS_KEY = "stats";
    /**
     * Turns the first element of an activated_words_accumulative entry from the INPUT_FORMAT
     * pattern into a short month-day-year label for the day buttons.
     */
    public static final SimpleDateFormat OUTPUT_FORMAT = new SimpleDateFormat("MMMd, yy", Locale.US);
    public static final SimpleDateFormat INPUT_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    private TextView finishedArticlesAccumulative;
    private TextView finishedArticlesDaily;
    private TextView encounteredWordsDaily;
    private TextView activatedWordsDaily;
    private TextView encounteredWordsAccumulative;
    private TextView activatedWordsAccumulative;
    private Button[] mButtons;
    private Stats stats;

    /**
     * This is the only path that sets the STATS_KEY argument, so onCreate depends on the fragment
     * being built here.
     */
    public static ReadingStatsDetailFragment newInstance(Stats stats) {
        ReadingStatsDetailFragment fragment = new ReadingStatsDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(STATS_KEY, stats);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only filled when the fragment comes from newInstance. The cast expects
        // a Stats value under STATS_KEY, or null, which later leaves every button blank.
        stats = (Stats) getArguments().getSerializable(STATS_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reading_stats_detail, container, false);
        finishedArticlesAccumulative = (TextView) root.findViewById(R.id.finished_articles_accumulative);
        finishedArticlesDaily = (TextView) root.findViewById(R.id.finished_articles_daily);
        encounteredWordsDaily = (TextView) root.findViewById(R.id.encountered_words_daily);
        activatedWordsDaily = (TextView) root.findViewById(R.id.activated_words_daily);
        encounteredWordsAccumulative = (TextView) root.findViewById(R.id.encountered_words_accumulative);
        activatedWordsAccumulative = (TextView) root.findViewById(R.id.activated_words_accumulative);
        mButtons = new Button[]{
                (Button) root.findViewById(R.id.button1),
                (Button) root.findViewById(R.id.button2),
                (Button) root.findViewById(R.id.button3),
                (Button) root.findViewById(R.id.button4),
                (Button) root.findViewById(R.id.button5),
                (Button) root.findViewById(R.id.button6),
                (Button) root.findViewById(R.id.button7)
        };
        // Each button starts blank and disabled, so days beyond stats.length stay unusable.
        // mOnClickListener is a field initializer and is already set when this loop runs.
        for (Button btn : mButtons) {
            btn.setOnClickListener(mOnClickListener);
            btn.setText("");
            btn.setEnabled(false);
        }
        if (stats != null) {
            // label each day's button with its date
            for (int i = 0; i < Math.min(stats.length, mButtons.length); i++) {
                // Each stats list entry is treated as a pair: element 0 is the date text and
                // element 1 is the value text.
                String date = stats.activated_words_accumulative.get(i).get(0);
                try {
                    date = OUTPUT_FORMAT.format(INPUT_FORMAT.parse(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                mButtons[i].setText(date);
                mButtons[i].setEnabled(true);
            }
        }
        // Selects the first day by default. updateView ignores this call when stats is null or
        // empty.
        updateView(0);
        return root;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // selectedIndex stays -1 when the clicked view is not one of the buttons. updateView
            // rejects that value, so all buttons are then left unselected.
            int selectedIndex = -1;
            for (int i = 0; i < mButtons.length; i++) {
                Button btn = mButtons[i];
                if (btn.isSelected()) {
                    btn.setSelected(false);
                }
                if (btn == v) {
                    selectedIndex = i;
                }
            }
            updateView(selectedIndex);
        }
    };

    private void updateView(int position) {
        // position must be below stats.length, and every list read below must have at least that
        // many entries. For example, with stats.length 3 and position 2, each list is read at
        // index 2.
        if (stats != null && position >= 0 && position < stats.length) {
            mButtons[position].setSelected(true);
            finishedArticlesAccumulative.setText(stats.finished_articles_accumulative.get(position).get(1));
            finishedArticlesDaily.setText(stats.finished_articles_daily.get(position).get(1));
            encounteredWordsDaily.setText(stats.encountered_words_daily.get(position).get(1));
            activatedWordsDaily.setText(stats.activated_words_daily.get(position).get(1));
            encounteredWordsAccumulative.setText(stats.encountered_words_accumulative.get(position).get(1));
            activatedWordsAccumulative.setText(stats.activated_words_accumulative.get(position).get(1));
        }
    }
}
