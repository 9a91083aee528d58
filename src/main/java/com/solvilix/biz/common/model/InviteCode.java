package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * The user's invite code.
 */
public class InviteCode extends Model {
    public String referralUrl;
}
