/*
 * Implements the report screen's view over the activity: it puts the reasons into a ReportAdapter
 * on the layout's list, keeps the id of the reason last picked, and on the send menu item passes
 * that id to the ReportSubmitter set as its listener. Closing simply finishes the activity.
 */
package com.solvilix.biz.report.view.impl;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.R;
import com.solvilix.biz.common.mvp.BasePresenter;
import com.solvilix.biz.common.cview.loading.LoadingRecyclerView;
import com.solvilix.biz.report.presenter.ReportSubmitter;
import com.solvilix.biz.report.view.ReportAdapter;
import com.solvilix.biz.report.view.ReportView;
import com.solvilix.biz.report.model.bean.SolvilixReport;

import java.util.List;

public class ReportViewImpl extends BasePresenter<ReportSubmitter> implements ReportView {

  private ReportAdapter adapter;
  /**
   * Null until a reason is picked, and submitted as null if send is tapped first.
   */
  private String selectedReasonId;

  private ReportAdapter.OnReasonSelectedListener reasonListener =
      new ReportAdapter.OnReasonSelectedListener() {

        @Override
        public void onReasonSelected(String reasonId) {
          selectedReasonId = reasonId;
        }

        @Override
        public void onItemClick(int position) {

        }
      };

  public ReportViewImpl(Activity activity) {
    super(activity);
    // The activity must already have its content view set, or the list cannot be found here.
    LoadingRecyclerView recyclerView = (LoadingRecyclerView) activity.findViewById(
        R.id.list);
    adapter = new ReportAdapter(activity);
    recyclerView.setAdapter(adapter);
    adapter.setListener(reasonListener);
  }

  @Override
  public boolean inflateMenu(Toolbar toolbar, Menu menu) {
    getActivity().getMenuInflater().inflate(R.menu.biz_actionbar_report_send, menu);
    return true;
  }

  @Override
  public boolean handleMenuItem(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.send) {
      getView().submitReport(selectedReasonId);
      return true;
    }
    // False lets the activity fall back to its default item handling.
    return false;
  }

  @Override
  public void showReports(List<SolvilixReport> objects) {
    adapter.setItems(objects);
  }

  @Override
  public void close() {
    getActivity().finish();
  }
}
