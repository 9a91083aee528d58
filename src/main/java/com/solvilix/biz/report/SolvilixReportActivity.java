/*
 * Hosts the report screen: it reads the URL being reported from its launch intent, builds the view
 * over its layout, wires it to a new presenter and starts loading the list of report reasons. Menu
 * creation and item clicks are forwarded to that view, which submits the chosen reason.
 */
package com.solvilix.biz.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.report.presenter.ReportPresenter;
import com.solvilix.biz.report.presenter.impl.ReportPresenterImpl;
import com.solvilix.biz.report.view.ReportView;
import com.solvilix.biz.report.view.impl.ReportViewImpl;

/**
 * 举报页
 */
public class SolvilixReportActivity extends SnapshotFeedbackActivity {

  private static String reportUrlKey = "report_url";

  private ReportView view;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before the view is built, because the view looks up its list inside this layout.
    setContentView(R.layout.biz_activity_solvilix_report);

    ReportPresenter presenter = new ReportPresenterImpl();
    // get report url
    String reportUrl = getIntent().getStringExtra(reportUrlKey);

    view = new ReportViewImpl(this);
    presenter.attachView(view);
    presenter.init();

    presenter.loadReport(reportUrl);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Items the view does not claim fall back to the default handling.
    return view.handleMenuItem(item) || super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return view.inflateMenu(initToolbar(), menu);
  }

  public static Intent createIntent(Context context, String reportUrl) {
    Intent intent = new Intent(context, SolvilixReportActivity.class);
    intent.putExtra(reportUrlKey, reportUrl);
    return intent;
  }
}
