/*
 * Carries one keyword string, set at construction and returned unchanged by getKeyword.
 */
package com.solvilix.biz.misc.event;

import com.solvilix.biz.common.BizBaseModule;

public class KeywordEvent extends BizBaseModule {

    private String keyword;

    public KeywordEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
