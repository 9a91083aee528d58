/*
 * Fetches the signed-in user's reading statistics and shows the latest value of four series on
 * four buttons, each with its number enlarged and recoloured. Progress appears as an inline
 * indicator, because the progress dialog methods are overridden to drive it. The button handlers
 * open either a detail screen with the whole Stats object or a graph screen with one series as
 * JSON. If looking up the user id throws IllegalStateException, the user is logged out and the
 * screen closes.
 */
package com.solvilix.reader.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.account.UserCache;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.Model;
import com.solvilix.reader.R;
import com.solvilix.reader.fragment.FooterFragment;
import com.solvilix.reader.model.Stats;
import com.solvilix.widget.IndicatorWrapper;

public class StatsActivity extends BaseActivity implements FooterFragment.FragmentHolder {
    private IndicatorWrapper mIndicatorWrapper;
    private Button mDaysButton;
    private Button mEncounteredWordsButton;
    private Button mActivatedWordsButton;
    private Button mFinishedArticlesButton;
    /**
     * Null until the stats request succeeds; the click handlers read it.
     */
    private Stats stats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        mIndicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);

        mDaysButton = (Button) findViewById(R.id.days);
        mEncounteredWordsButton = (Button) findViewById(R.id.encountered_words);
        mActivatedWordsButton = (Button) findViewById(R.id.activated_words);
        mFinishedArticlesButton = (Button) findViewById(R.id.finished_articles);


        showProgressDialog();
        stats();
    }

    @Override
    protected void onDestroy() {
        UserCache.update(this, null);
        super.onDestroy();
    }

    @Override
    public void showProgressDialog() {
        mIndicatorWrapper.showIndicator();
    }

    @Override
    public void dismissProgressDialog() {
        mIndicatorWrapper.hideIndicator();
    }

    private void stats() {
        try {
            // The catch covers only the id lookup and the request call, not the callbacks, which
            // run later.
            int uId = UserCache.userId(this);
            mClient.stats(this, uId, new ModelResponseHandler<Stats>(Stats.class) {
                @Override
                public void onSuccess(int status, Stats model) {
                    StatsActivity.this.stats = model;
                    render();
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                    handleCommonException(e);
                }
            });
        } catch (IllegalStateException e) {
            logout();
            finish();
        }
    }

    private void render() {
        // Each series is a list of pairs, and the last pair, at index length - 1, holds the latest
        // value in its second element. With length 0 there is no entry to read, so all four
        // buttons are hidden but keep their layout space.
        if (stats.length > 0) {
            renderStatsButtonText(mActivatedWordsButton, getString(R.string.ph_activated_words),
                    stats.activatedWordsAccumulative.get(stats.length - 1).get(1), 0xff9c9101, 0xff290145);
            renderStatsButtonText(mEncounteredWordsButton, getString(R.string.ph_encountered_words),
                    stats.encounteredWordsAccumulative.get(stats.length - 1).get(1), 0xff80f254, 0xfff8f646);
            renderStatsButtonText(mFinishedArticlesButton, getString(R.string.ph_finished_articles),
                    stats.finishedArticlesAccumulative.get(stats.length - 1).get(1), 0xffffffff, 0xff47c0a0);
            renderStatsButtonText(mDaysButton, getString(R.string.ph_days),
                    Integer.toString(Integer.parseInt(stats.usedTimeAccumulated.get(stats.length - 1).get(1)) / 60), 0xff4d4744, 0xfff4f3e4);
        } else {
            mActivatedWordsButton.setVisibility(View.INVISIBLE);
            mEncounteredWordsButton.setVisibility(View.INVISIBLE);
            mFinishedArticlesButton.setVisibility(View.INVISIBLE);
            mDaysButton.setVisibility(View.INVISIBLE);
        }
    }

    private void renderStatsButtonText(Button btn, String str, String val, int sc, int vc) {
        btn.setVisibility(View.VISIBLE);
        btn.setTextColor(sc);
        // The recoloured, doubled span covers the first val.length() characters, so the format
        // string must begin with the value. With a format like "%s items" and val "42", the span
        // covers 0 to 2 of "42 items", and the rest keeps colour sc.
        String s = String.format(str, (Object) val);
        SpannableString text = new SpannableString(s);
        text.setSpan(new ForegroundColorSpan(vc), 0, val.length(), 0);
        text.setSpan(new RelativeSizeSpan(2), 0, val.length(), 0);
        btn.setText(text, TextView.BufferType.SPANNABLE);
    }

    /**
     * Public with a single View parameter, the shape a layout's onClick attribute requires.
     */
    public void days(View v) {
        d("days");
        StatsDetailActivity.start(this, stats);
    }

    public void encounteredWords(View v) {
        d("encounteredWords");
        // Only the chosen series is passed, as JSON, along with a localized title.
        StatsGraphActivity.start(this, getString(R.string.encountered_words), Model.toJson(stats.encounteredWordsAccumulative));
    }

    public void activatedWords(View v) {
        d("activatedWords");
        StatsGraphActivity.start(this, getString(R.string.activated_words), Model.toJson(stats.activatedWordsAccumulative));
    }

    public void finishedArticles(View v) {
        d("finishedArticles");
        StatsGraphActivity.start(this, getString(R.string.finished_articles), Model.toJson(stats.finishedArticlesAccumulative));
    }

    @Override
    public void onArrowButtonClick(boolean isUp) {
    }
}
