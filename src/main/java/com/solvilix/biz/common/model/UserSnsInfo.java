/*
 * Bundles a social profile with mobile binding status, avatar and name, all set once by the
 * constructor.
 */
package com.solvilix.biz.common.model;

import com.solvilix.api.account.model.SnsProfile;
import com.solvilix.base.http.Model;

/**
 * 用户社交账号信息
 */
public class UserSnsInfo extends Model {
    public SnsProfile snsProfile;
    public boolean mobileBindStatus;
    public String userAvatar;
    public String userName;

    /**
     * Stores each argument as given, with no checks or defaults; it is the only constructor, so
     * every instance is built with all four values.
     */
    public UserSnsInfo(SnsProfile profile, boolean mobileStatus, String avatar, String name) {
        this.snsProfile = profile;
        this.mobileBindStatus = mobileStatus;
        this.userAvatar = avatar;
        this.userName = name;
    }

}
