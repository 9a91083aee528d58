package com.solvilix.api.redeem;

import com.solvilix.base.http.Model;

/**
 * The answer to a redeem code check: whether the user may redeem, else why not.
 */
public class Redeem extends Model {
    public boolean userRedeemStatus;
    public String msg;
}
