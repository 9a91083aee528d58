package com.solvilix.api.account.model;

import com.solvilix.base.http.Model;

/**
 * What the account verification endpoints answer: the key standing for a checked code (the
 * password reset sends it back in place of the code); empty where a call only confirms.
 */
public class TelephoneVerificationKey extends Model {

    private String key;

    public String getKey() {
        return key;
    }
}
