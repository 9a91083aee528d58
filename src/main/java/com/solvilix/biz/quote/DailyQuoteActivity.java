/*
 * Hosts the daily quote screen: it inflates the layout and prepares the snapshot directory. It
 * then wires a presenter to a view built over the root layout, calling attachView, init and
 * refresh in that order. The presenter is destroyed along with the activity.
 */
package com.solvilix.biz.quote;

import android.os.Bundle;

import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.util.SnapshotDir;
import com.solvilix.biz.quote.presenter.QuotePresenter;
import com.solvilix.biz.quote.presenter.impl.QuotePresenterImpl;
import com.solvilix.biz.quote.view.impl.QuoteViewImpl;

/**
 * 每日一句
 */
public class DailyQuoteActivity extends SnapshotFeedbackActivity {
    private QuotePresenter presenter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_quote_activity_daily_quote);
        SnapshotDir.init(this);
        presenter = new QuotePresenterImpl();
        presenter.attachView(new QuoteViewImpl(this, findViewById(R.id.root)));
        presenter.init();
        presenter.refresh();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }
}
