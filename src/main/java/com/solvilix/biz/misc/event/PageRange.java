/*
 * Holds a start and end int as public mutable fields; the constructor checks neither their order
 * nor their range.
 */
package com.solvilix.biz.misc.event;

import com.solvilix.biz.common.BizBaseModule;

public class PageRange extends BizBaseModule {

    public int start;
    public int end;

    public PageRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

}
