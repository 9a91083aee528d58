/*
 * Carries no data; only its type tells it apart.
 */
package com.solvilix.biz.misc.event;

import com.solvilix.biz.common.BizBaseModule;

public class EmptyEvent3 extends BizBaseModule {

    public EmptyEvent3() {
        super();
    }
}
