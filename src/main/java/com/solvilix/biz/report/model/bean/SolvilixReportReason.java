package com.solvilix.biz.report.model.bean;

import com.solvilix.base.http.Model;

/**
 * The body of a report: the id of the chosen reason.
 */
public class SolvilixReportReason extends Model {

    public String reasonId;
}
