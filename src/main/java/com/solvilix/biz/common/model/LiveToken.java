/*
 * Wraps a single token string for live sessions.
 */
package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * 直播 token
 */
public class LiveToken extends Model {

    public String token;
}
