/*
 * Purchase screen for the "collins" applet. It supplies the code, title, cover drawable,
 * introduction page and purchase-record fragment. A true "notify" extra, which createIntent sets,
 * posts a "collins.due" TextEvent on creation.
 */
package com.solvilix.biz.market;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.solvilix.R;
import com.solvilix.biz.common.util.AppletStatusHelper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.PageRange;
import com.solvilix.biz.misc.event.TextEvent;

public class PurchaseCollinsActivity extends AppletPurchaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launches without the extra read false here, so they post nothing.
        boolean notify = getIntent().getBooleanExtra("notify", false);
        if (notify) {
            EventBusHelper.post(new TextEvent("collins.due"));
        }
    }

    @Override
    protected String showBottomTip() {
        return "collins";
    }

    @Override
    protected String dismissTip() {
        return "购买柯林斯高阶学习词典";
    }

    @Override
    protected Drawable showTip() {
        return getResources().getDrawable(R.drawable.biz_icon_collins_book);
    }

    @Override
    protected void onPurchaseFinished(int status, boolean buySuccess) {
        // The state is stored regardless of outcome. PageRange(1, 5) follows only when buySuccess
        // is true.
        AppletStatusHelper.saveCollinsState(this, status);
        if (buySuccess) {
            EventBusHelper.post(new PageRange(1, 5));
        }
    }

    /**
     * Returns the page holding the collins introduction image, not a dialog.
     */
    @Override
    protected IntroductionFragment showDisableDialog() {
        return new CollinsIntroPage();
    }

    @Override
    protected PurchaseRecordFragment getRecordFragment() {
        return new CollinsPurchaseFragment();
    }

    /**
     * Builds an intent with "notify" set to true. The screen opened this way posts the due event
     * as soon as it is created.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PurchaseCollinsActivity.class);
        intent.putExtra("notify", true);
        return intent;
    }

}
