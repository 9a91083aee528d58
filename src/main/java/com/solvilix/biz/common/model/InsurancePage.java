package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * One page of the user's insurances.
 */
public class InsurancePage extends Model {
}
