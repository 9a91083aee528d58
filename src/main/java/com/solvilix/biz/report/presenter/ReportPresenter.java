package com.solvilix.biz.report.presenter;

import com.solvilix.biz.common.mvp.Presenter;

/**
 * Report Presenter
 *
 */
public interface ReportPresenter extends Presenter {

  /**
   * load report page
   *
   * @param reportUrl
   */
  void loadReport(String reportUrl);
}
