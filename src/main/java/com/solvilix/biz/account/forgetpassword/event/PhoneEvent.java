/*
 * Bus event holding a phone number. AccountInputPresenter answers it by requesting a phone reset
 * key.
 */
package com.solvilix.biz.account.forgetpassword.event;

import com.solvilix.biz.common.BizBaseModule;

public class PhoneEvent extends BizBaseModule {

    private String phone;

    public PhoneEvent(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
