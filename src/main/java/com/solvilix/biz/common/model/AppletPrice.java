package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * One price option of an applet: days bought for a price, or a free trial.
 */
public class AppletPrice extends Model {

    public long id;
    /** Days. */
    public int duration;
    public int price;
    public boolean isTrial;
    /** Bought through the app store (in-app purchase), at iapPrice. */
    public boolean isIap;
    public int iapPrice;
}
