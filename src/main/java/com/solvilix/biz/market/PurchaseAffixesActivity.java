/*
 * Purchase screen for the "affixes" applet, used once a status has been saved. It supplies the
 * applet code, title, cover drawable, introduction fragment and purchase-record fragment to its
 * base class. A true "notify" extra makes it announce that the affixes term is due.
 */
package com.solvilix.biz.market;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.solvilix.R;
import com.solvilix.biz.common.util.AppletStatusHelper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.PageRange;
import com.solvilix.biz.misc.event.TextEvent;

public class PurchaseAffixesActivity extends AppletPurchaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra defaults to false, so ordinary launches such as those from AppletNavigator
        // post no event.
        boolean notify = getIntent().getBooleanExtra("notify", false);
        if (notify) {
            // Posted after super.onCreate, so the base setup has already run when listeners
            // receive it.
            EventBusHelper.post(new TextEvent("affixes.due"));
        }
    }

    @Override
    protected String showBottomTip() {
        return "affixes";
    }

    @Override
    protected String dismissTip() {
        return "购买派生联想";
    }

    @Override
    protected Drawable showTip() {
        return getResources().getDrawable(R.drawable.biz_icon_affixes_book);
    }

    @Override
    protected void onPurchaseFinished(int status, boolean buySuccess) {
        AppletStatusHelper.saveAffixesState(this, status);
        if (buySuccess) {
            EventBusHelper.post(new PageRange(3, 5));
        }
    }

    /**
     * Despite its name, this returns the fragment that shows the affixes introduction image.
     */
    @Override
    protected IntroductionFragment showDisableDialog() {
        return new AffixesIntroductionFragment();
    }

    @Override
    protected PurchaseRecordFragment getRecordFragment() {
        return new AffixesPurchaseFragment();
    }

}
