package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * A compensation claim on an insurance.
 */
public class InsuranceCompensation extends Model {
}
