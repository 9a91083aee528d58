/*
 * Lets the view hand a chosen reason id to its presenter.
 */
package com.solvilix.biz.report.presenter;

import com.solvilix.base.presenter.PresenterView;

public interface ReportSubmitter extends PresenterView {

  void submitReport(String report);
}
