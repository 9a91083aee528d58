package com.solvilix.biz.misc.event;

import com.solvilix.biz.common.BizBaseModule;

public class EmptyEvent5 extends BizBaseModule {

    public EmptyEvent5() {
        super();
    }
}
