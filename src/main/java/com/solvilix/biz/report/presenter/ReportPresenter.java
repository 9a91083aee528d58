package com.solvilix.biz.report.presenter;

import com.solvilix.biz.common.mvp.BaseView;

/**
 * Report Presenter
 *
 */
public interface ReportPresenter extends BaseView {

  /**
   * load report page
   *
   * @param reportUrl
   */
  void loadReport(String reportUrl);
}
