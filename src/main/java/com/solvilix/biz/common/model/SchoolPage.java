package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * One page of schools.
 */
public class SchoolPage extends Model {
}
