package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * The grade submitted for an insured exam.
 */
public class InsuranceExamGrade extends Model {
}
