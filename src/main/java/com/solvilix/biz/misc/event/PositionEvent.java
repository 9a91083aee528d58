/*
 * Carries one int position, set at construction and read through getPosition. It also declares two
 * public static int type values.
 */
package com.solvilix.biz.misc.event;

import com.solvilix.biz.common.BizBaseModule;

public class PositionEvent extends BizBaseModule{

    public static int TYPE_FIRST = 2;
    public static int TYPE_SECOND = 3;

    private int position = 0;

    public PositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
