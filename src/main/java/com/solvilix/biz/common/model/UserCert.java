package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * The identity information an insurance needs.
 */
public class UserCert extends Model {
}
