package com.solvilix.biz.common.model;

import com.solvilix.api.common.ShareUrls;
import com.solvilix.base.http.Model;

/**
 * What sharing an attained badge shows: the badge, the share text, and a link for each channel.
 */
public class BadgeShareInfo extends Model {

    public UserBadge badge;
    public Share share;
    public ShareUrls shareUrls;

    public String getWeixinUrl() {
        return shareUrls.wechat;
    }

    public String getWeiboUrl() {
        return shareUrls.weibo;
    }

    /**
     * The title and description of the shared page.
     */
    public static class Share extends Model {
        public String title;
        public String description;
    }
}
