/*
 * Shows per-day statistics for up to seven days. The Stats object arrives as JSON in an intent
 * extra written by createIntent and is read back in onCreate. Each of seven buttons is labelled
 * with a date taken from element 0 of the activated-words series, and only buttons with data are
 * enabled. Pressing one clears every selection, marks that button and fills six text views with
 * that day's daily and accumulative values. The first day is shown on open.
 */
package com.solvilix.reader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvilix.model.Model;
import com.solvilix.reader.R;
import com.solvilix.reader.model.Stats;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StatsDetailActivity extends BaseActivity {

    /**
     * Locale.US fixes the month abbreviations and digits regardless of device language. The output
     * puts the abbreviated month directly before the day, then a comma and a two-digit year.
     */
    public static final SimpleDateFormat OUTPUT_FORMAT = new SimpleDateFormat("MMMd, yy", Locale.US);
    /**
     * Entry dates must match this pattern, year-month-day then hours and minutes, or parse throws.
     */
    public static final SimpleDateFormat INPUT_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    private Button[] mButtons;
    private TextView finishedArticlesAccumulative;
    private TextView finishedArticlesDaily;
    private TextView encounteredWordsDaily;
    private TextView activatedWordsDaily;
    private TextView encounteredWordsAccumulative;
    private TextView activatedWordsAccumulative;

    private Stats stats;

    public static final String STATS_EXTRA_KEY = "com.solvilix.reader.activity.StatsDetailActivity#STATS_EXTRA_KEY";

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before initButton and updateView, which both read stats.
        stats = Model.fromJson(getStatsString(), Stats.class);

        initTextView();

        try {
            initButton();
        } catch (ParseException e) {
            // A bad date stops labelling at that entry, so that button and the ones after it stay
            // blank and disabled, but the screen still opens.
            e.printStackTrace();
        }

        updateView(0);
    }

    private void initTextView() {
        finishedArticlesAccumulative = (TextView) findViewById(R.id.finished_articles_accumulative);
        finishedArticlesDaily = (TextView) findViewById(R.id.finished_articles_daily);
        encounteredWordsDaily = (TextView) findViewById(R.id.encountered_words_daily);
        activatedWordsDaily = (TextView) findViewById(R.id.activated_words_daily);
        encounteredWordsAccumulative = (TextView) findViewById(R.id.encountered_words_accumulative);
        activatedWordsAccumulative = (TextView) findViewById(R.id.activated_words_accumulative);
    }

    private void initButton() throws ParseException {
        mButtons = new Button[]{
                (Button) findViewById(R.id.button1),
                (Button) findViewById(R.id.button2),
                (Button) findViewById(R.id.button3),
                (Button) findViewById(R.id.button4),
                (Button) findViewById(R.id.button5),
                (Button) findViewById(R.id.button6),
                (Button) findViewById(R.id.button7),
        };
        // Every button is reset first, so days without data stay empty and cannot be clicked.
        for (Button btn: mButtons) {
            btn.setOnClickListener(mOnClickListener);
            btn.setText("");
            btn.setEnabled(false);
        }
        // 每个有数据的按钮显示对应日期
        for (int i = 0; i < Math.min(stats.length, mButtons.length); i++) {
            // Only the activated-words series supplies dates. With length 3, buttons 1 to 3 get
            // labels and buttons 4 to 7 stay disabled.
            String date = stats.activatedWordsAccumulative.get(i).get(0);
            date = OUTPUT_FORMAT.format(INPUT_FORMAT.parse(date));
            mButtons[i].setText(date);
            mButtons[i].setEnabled(true);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stays -1 if the view is not one of the buttons; updateView then ignores the click
            // after every selection has been cleared.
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

    private void updateView(int i) {
        // Out-of-range indexes, including -1 and any index when length is 0, return before any
        // button is selected.
        if (i < 0 || i >= stats.length) {
            return;
        }

        mButtons[i].setSelected(true);
        // Element 1 of each pair is the value; element 0 is the date used for the button labels.
        finishedArticlesAccumulative.setText(stats.finishedArticlesAccumulative.get(i).get(1));
        finishedArticlesDaily.setText(stats.finishedArticlesDaily.get(i).get(1));
        encounteredWordsDaily.setText(stats.encounteredWordsDaily.get(i).get(1));
        activatedWordsDaily.setText(stats.activatedWordsDaily.get(i).get(1));
        encounteredWordsAccumulative.setText(stats.encounteredWordsAccumulative.get(i).get(1));
        activatedWordsAccumulative.setText(stats.activatedWordsAccumulative.get(i).get(1));
    }

    private String getStatsString() {
        return getIntent().getStringExtra(StatsDetailActivity.STATS_EXTRA_KEY);
    }

    public static Intent createIntent(Context context, Stats stats) {
        Intent i = new Intent(context, StatsDetailActivity.class);
        // onCreate parses this JSON back with Model.fromJson under the same key.
        i.putExtra(STATS_EXTRA_KEY, Model.toJson(stats));
        return i;
    }

    public static void start(Context context, Stats stats) {
        context.startActivity(createIntent(context, stats));
    }

}
