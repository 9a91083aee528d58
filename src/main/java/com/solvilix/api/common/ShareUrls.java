package com.solvilix.api.common;

import com.solvilix.base.http.Model;

/**
 * The links to share one thing on each channel, as the server builds them (each carries its own
 * tracking parameters).
 */
public class ShareUrls extends Model {

    public String wechat;

    public String weibo;

    public String qzone;

    /** The plain link on the site, for copying. */
    public String solvilix;
}
