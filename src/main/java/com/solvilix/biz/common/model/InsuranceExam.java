package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * An exam an insurance covers.
 */
public class InsuranceExam extends Model {
}
