package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * A user's study insurance.
 */
public class Insurance extends Model {
    public String id;
    public String title;
    /** The compensation the claim pays, in yuan. */
    public String compensation;
    /** The claim on it, or null before one is made. */
    public InsuranceCompensation claim;
}
