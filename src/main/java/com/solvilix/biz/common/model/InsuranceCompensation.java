package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * A compensation claim on an insurance.
 */
public class InsuranceCompensation extends Model {
    /** The account the compensation is paid to. */
    public String account;
    public boolean hasImage;
    /** "draft" until it is sent for review, then "reviewing". */
    public String status;
}
