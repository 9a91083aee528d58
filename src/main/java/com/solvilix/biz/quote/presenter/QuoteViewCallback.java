/*
 * Callbacks the quote view sends its presenter for paging, control visibility, per-page dates and
 * the lock-screen switch.
 */
package com.solvilix.biz.quote.presenter;

import com.solvilix.base.presenter.PresenterView;

public interface QuoteViewCallback extends PresenterView {
    void onPageChanged(int position);

    void onControlsVisibilityChanged(boolean visible);

    String getDateForPage(int position);

    void onLockScreenSettingChanged(boolean enabled);
}
