package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * The experiment groups the user is in.
 */
public class UserExperiment extends Model {
}
