package com.solvilix.biz.report.model.bean;

import com.solvilix.base.http.Model;

/**
 * One reason a user can give for a report: its id (sent back as the reason) and the text shown.
 */
public class SolvilixReport extends Model {

    public String id;
    public String content;
}
