/*
 * Introduction screen for the "collins" applet. It provides five introduction images and the
 * collins book cover. After a trial or purchase it saves the status with saveCollinsState.
 */
package com.solvilix.biz.market;

import android.graphics.drawable.Drawable;

import com.solvilix.R;
import com.solvilix.biz.common.util.AppletStatusHelper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.PageRange;

public class IntroductionCollinsActivity extends AppletIntroductionActivity {

    @Override
    protected String showBottomTip() {
        return "collins";
    }

    @Override
    protected String dismissTip() {
        return "购买柯林斯高阶学习词典";
    }

    @Override
    protected int[] showTip() {
        return new int[]{
                R.drawable.biz_img_collins_introduction_1,
                R.drawable.biz_img_collins_introduction_2,
                R.drawable.biz_img_collins_introduction_3,
                R.drawable.biz_img_collins_introduction_4,
                R.drawable.biz_img_collins_introduction_5};
    }

    @Override
    protected Drawable showDisableDialog() {
        return getResources().getDrawable(R.drawable.biz_icon_collins_book);
    }

    @Override
    protected void onPurchaseResult(int status) {
        // Saving first matters: routeAndFinish runs right after this hook, and AppletNavigator
        // decides from the stored state.
        AppletStatusHelper.saveCollinsState(this, status);
        // PageRange(1, 5) is posted whether the result is a trial or a purchase.
        EventBusHelper.post(new PageRange(1, 5));
    }

}
