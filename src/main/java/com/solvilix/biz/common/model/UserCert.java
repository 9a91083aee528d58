package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * The identity information an insurance needs.
 */
public class UserCert extends Model {
    public String mobile;
    /** The photos uploaded so far (at most two). */
    public int imageCount;
    /** "unsubmitted", "reviewing", "passed" or "rejected". */
    public String status;
}
