package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * A user's study insurance.
 */
public class Insurance extends Model {
}
