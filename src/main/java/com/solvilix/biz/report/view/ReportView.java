/*
 * Lists what the presenter and activity need from the report screen: showing reasons, building and
 * handling the send menu, and closing; its listener is a ReportSubmitter.
 */
package com.solvilix.biz.report.view;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.biz.common.mvp.MvpView;
import com.solvilix.biz.report.presenter.ReportSubmitter;
import com.solvilix.biz.report.model.bean.SolvilixReport;

import java.util.List;

/**
 * Report View
 *
 */
public interface ReportView extends MvpView<ReportSubmitter> {

  void showReports(List<SolvilixReport> objects);

  boolean inflateMenu(Toolbar toolbar, Menu menu);

  boolean handleMenuItem(MenuItem item);

  void close();
}
