package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * A broadcast message; content is HTML.
 */
public class Broadcast extends Model {
    public String content;
}
