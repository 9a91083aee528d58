package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * A study discipline.
 */
public class Discipline extends Model {
}
