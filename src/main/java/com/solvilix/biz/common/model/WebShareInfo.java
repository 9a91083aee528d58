/*
 * Holds share data from a WebView page: url, title, description and channel names. Setters trim
 * text and turn null into empty, isValid needs a non-blank title and url and at least one channel,
 * and the support checks search the channel list for a fixed name.
 */
package com.solvilix.biz.common.model;

import org.apache.commons.lang.StringUtils;

/**
 * WebView 里的分享信息
 *
 */
public class WebShareInfo {

    private String url;
    private String desc;
    private String title;
    private String[] channels;

    /**
     * Stored as given; entries are trimmed only when compared in isSupport.
     */
    public void setChannels(String[] channels) {
        this.channels = channels;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // trimToEmpty maps null to an empty string, so after setUrl getUrl never returns null.
        this.url = StringUtils.trimToEmpty(url);
    }

    public String getDesc() {
        // Falls back to title when desc is null, empty or whitespace; title is returned as stored,
        // so it can still be null.
        if (StringUtils.isBlank(desc)) return title;
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = StringUtils.trimToEmpty(desc);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = StringUtils.trimToEmpty(title);
    }

    public boolean isValid() {
        // For example, title "Hi", url "x" and channels {"qq"} pass, while an empty channels array
        // fails.
        return StringUtils.isNotBlank(title)
                && StringUtils.isNotBlank(url)
                && channels != null && channels.length > 0;
    }

    public boolean isSupportWeibo() {
        return isSupport("weibo");
    }

    public boolean isSupportWechatFriends() {
        return isSupport("wechat_friends");
    }

    public boolean isSupportWechatMoments() {
        return isSupport("wechat_moments");
    }

    /**
     * Checks for the channel name qq.
     */
    public boolean isSupportQzone() {
        return isSupport("qq");
    }

    /**
     * A null array gives false; each entry is trimmed before an exact, case-sensitive match, so "
     * weibo " matches weibo and a null entry never matches.
     */
    private boolean isSupport(String channel) {
        if (channels == null) return false;
        for (String s : channels) {
            if (StringUtils.equals(StringUtils.trim(s), channel)) return true;
        }
        return false;
    }

}
