/*
 * Introduction screen for the "roots" applet. It provides five introduction images and the roots
 * book cover. After a trial or purchase it stores the status with saveRootsState.
 */
package com.solvilix.biz.market;

import android.graphics.drawable.Drawable;

import com.solvilix.R;
import com.solvilix.biz.common.util.AppletStatusHelper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.PageRange;

public class IntroductionRootsActivity extends AppletIntroductionActivity {

    @Override
    protected String showBottomTip() {
        return "roots";
    }

    @Override
    protected String dismissTip() {
        return "购买智慧词根";
    }

    @Override
    protected int[] showTip() {
        return new int[]{
                R.drawable.biz_img_roots_introduction_1,
                R.drawable.biz_img_roots_introduction_2,
                R.drawable.biz_img_roots_introduction_3,
                R.drawable.biz_img_roots_introduction_4,
                R.drawable.biz_img_roots_introduction_5};
    }

    @Override
    protected Drawable showDisableDialog() {
        return getResources().getDrawable(R.drawable.biz_icon_roots_book);
    }

    @Override
    protected void onPurchaseResult(int status) {
        // Must run before the base class routes, because AppletNavigator picks the purchase or
        // introduction screen from this stored state.
        AppletStatusHelper.saveRootsState(this, status);
        // PageRange(2, 5) is posted for both trial and purchase results.
        EventBusHelper.post(new PageRange(2, 5));
    }

}
