/*
 * Introduction screen for the "affixes" applet. It provides four introduction images and the
 * affixes book cover. After a trial or purchase it records the resulting status for this applet.
 */
package com.solvilix.biz.market;

import android.graphics.drawable.Drawable;

import com.solvilix.R;
import com.solvilix.biz.common.util.AppletStatusHelper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.PageRange;

public class IntroductionAffixesActivity extends AppletIntroductionActivity {

    @Override
    protected String showBottomTip() {
        return "affixes";
    }

    @Override
    protected String dismissTip() {
        return "购买派生联想";
    }

    @Override
    protected int[] showTip() {
        return new int[]{
                R.drawable.biz_img_affixes_introduction_1,
                R.drawable.biz_img_affixes_introduction_2,
                R.drawable.biz_img_affixes_introduction_3,
                R.drawable.biz_img_affixes_introduction_4};
    }

    @Override
    protected Drawable showDisableDialog() {
        return getResources().getDrawable(R.drawable.biz_icon_affixes_book);
    }

    @Override
    protected void onPurchaseResult(int status) {
        // The status is saved before the base class routes, so AppletNavigator then sees a nonzero
        // state and opens PurchaseAffixesActivity.
        AppletStatusHelper.saveAffixesState(this, status);
        // PageRange(3, 5) is posted for both trial (1) and purchase (2) results.
        EventBusHelper.post(new PageRange(3, 5));
    }

}
