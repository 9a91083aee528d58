package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * An applet (a paid add-on feature) the user owns: its state, due date and purchases.
 */
public class Applet extends Model {

    public long id;
    public String codeName;
    /** The applet's display name. */
    public String applet;
    /** 3 = in use; the others are read through AppletStatusHelper. */
    public int state;
    public String dueDate;
    public int daysRemain;
    public List<BuyRecord> buyRecords;

    /**
     * One purchase of the applet.
     */
    public static class BuyRecord extends Model {
        public String time;
        public AppletPrice pricePolicy;
    }
}
