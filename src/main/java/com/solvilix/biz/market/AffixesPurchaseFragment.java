/*
 * Affixes version of the purchase-record fragment. After a purchase it saves the returned status
 * with AppletStatusHelper, and posts PageRange(3, 5) only when the purchase succeeded. After a
 * successful disable it posts PageRange(3, 4) and then marks the affixes applet disabled.
 * "affixes" is the code that identifies this applet.
 */
package com.solvilix.biz.market;

import com.solvilix.biz.common.util.AppletStatusHelper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.PageRange;

public class AffixesPurchaseFragment extends PurchaseRecordFragment {

    @Override
    public void onPurchaseFinished(int status, boolean buySuccess) {
        AppletStatusHelper.saveAffixesState(getActivity(), status);
        if (buySuccess) {
            EventBusHelper.post(new PageRange(3, 5));
        }
    }

    @Override
    public void onDisableSucceeded() {
        // The event is posted before the stored state changes, so anything reacting to it still
        // sees the old affixes state.
        EventBusHelper.post(new PageRange(3, 4));
        AppletStatusHelper.disableAffixes(getActivity());
    }

    @Override
    public String getCodeName() {
        return "affixes";
    }

    @Override
    public String getDisableMessage() {
        return "点击停用，派生联想将暂时停止使用，但服务的到期时间不会因此延长";
    }

}
