/*
 * Record page for the "collins" applet, which showApplet selects by that code name. It saves state
 * and posts PageRange events through the shown helpers.
 */
package com.solvilix.biz.market;

import com.solvilix.biz.common.util.AppletStatusHelper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.PageRange;

public class CollinsPurchaseFragment extends PurchaseRecordFragment {
     @Override
     public void onPurchaseFinished(int newState, boolean success) {
         AppletStatusHelper.saveCollinsState(getActivity(), newState);
         if (success) {
             EventBusHelper.post(new PageRange(1, 5));
         }
     }

    @Override
    public void onDisableSucceeded() {
        EventBusHelper.post(new PageRange(1, 4));
        AppletStatusHelper.disableCollins(getActivity());
    }

    @Override
    public String getCodeName() {
        return "collins";
    }

    @Override
    public String getDisableMessage() {
        return "点击停用，柯林斯词典将暂时停止使用，但服务的到期时间不会因此延长";
    }
 }
