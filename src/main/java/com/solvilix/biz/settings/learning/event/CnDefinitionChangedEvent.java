package com.solvilix.biz.settings.learning.event;

import com.solvilix.biz.common.BizBaseModule;

/**
 * Event carrying the definition flag returned after a successful toggle.
 */
public class CnDefinitionChangedEvent extends BizBaseModule {

    private boolean cnDefinition;

    public CnDefinitionChangedEvent(boolean cnDefinition) {
        this.cnDefinition = cnDefinition;
    }

}
