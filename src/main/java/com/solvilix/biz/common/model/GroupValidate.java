package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * Whether a private group's code was right.
 */
public class GroupValidate extends Model {

    public boolean validate;
}
