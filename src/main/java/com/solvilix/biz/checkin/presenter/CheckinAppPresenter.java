/*
 * Connects a NewsReaderView to a navigator: share callbacks put the two code names on the view,
 * and each click reports success when the running package matches that button's app, otherwise
 * failure carrying that app's package name.
 */
package com.solvilix.biz.checkin.presenter;

import org.apache.commons.lang.StringUtils;

import com.solvilix.biz.checkin.contract.ShareListener;
import com.solvilix.biz.checkin.fragment.CheckinFragmentListener;
import com.solvilix.biz.checkin.view.NewsReaderView;
import com.solvilix.biz.common.SnapshotFeedbackActivity;

public class CheckinAppPresenter implements ShareListener, NewsReaderView.NewsReaderListener {

  private SnapshotFeedbackActivity context;
  private CheckinFragmentListener navigator;
  private NewsReaderView view;

  public CheckinAppPresenter(SnapshotFeedbackActivity context,
                             CheckinFragmentListener navigator, NewsReaderView view) {
    this.context = context;
    this.view = view;
    this.navigator = navigator;

    // The view's clicks reach onNewsClick and onReaderClick only through this registration.
    this.view.setListener(this);
  }

  @Override public void onShare(String newsCodeName, String readerCodeName) {
    view.setNames(newsCodeName, readerCodeName);
  }

  /**
   * For example, the reader app clicking here gets onFailure with the news package name.
   */
  @Override public void onNewsClick() {
    if (StringUtils.equals(
        context.getPackageName(),
        "com.solvilix.news")) {
      navigator.onSuccess();
    } else {
      navigator.onFailure("com.solvilix.news");
    }
  }

  @Override public void onReaderClick() {
    if (StringUtils.equals(
        context.getPackageName(),
        "com.solvilix.reader")) {
      navigator.onSuccess();
    } else {
      navigator.onFailure("com.solvilix.reader");
    }
  }
}
