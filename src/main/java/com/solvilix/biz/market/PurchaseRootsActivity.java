/*
 * Purchase screen for the "roots" applet. It passes the code, title, cover drawable, introduction
 * page and purchase-record fragment to its base class. When opened with a true "notify" extra, it
 * posts a "roots.due" TextEvent right after creation.
 */
package com.solvilix.biz.market;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.solvilix.R;
import com.solvilix.biz.common.util.AppletStatusHelper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.PageRange;
import com.solvilix.biz.misc.event.TextEvent;

public class PurchaseRootsActivity extends AppletPurchaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra defaults to false, so the due event fires only when a caller set it
        // explicitly.
        boolean notify = getIntent().getBooleanExtra("notify", false);
        if (notify) {
            EventBusHelper.post(new TextEvent("roots.due"));
        }
    }

    @Override
    protected String showBottomTip() {
        return "roots";
    }

    @Override
    protected String dismissTip() {
        return "购买智慧词根";
    }

    @Override
    protected Drawable showTip() {
        return getResources().getDrawable(R.drawable.biz_icon_roots_book);
    }

    @Override
    protected void onPurchaseFinished(int status, boolean buySuccess) {
        // Stores the status on every completion. PageRange(2, 5) is posted only when buySuccess is
        // true.
        AppletStatusHelper.saveRootsState(this, status);
        if (buySuccess) {
            EventBusHelper.post(new PageRange(2, 5));
        }
    }

    /**
     * Returns the page that shows the roots introduction image.
     */
    @Override
    protected IntroductionFragment showDisableDialog() {
        return new RootsIntroPage();
    }

    @Override
    protected PurchaseRecordFragment getRecordFragment() {
        return new RootsPurchaseFragment();
    }

}
