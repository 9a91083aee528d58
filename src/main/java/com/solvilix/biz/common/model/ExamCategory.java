package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * An insurance exam category.
 */
public class ExamCategory extends Model {
}
