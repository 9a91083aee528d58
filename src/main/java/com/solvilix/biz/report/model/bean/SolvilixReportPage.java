package com.solvilix.biz.report.model.bean;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * The report reasons the server offers.
 */
public class SolvilixReportPage extends Model {

    public List<SolvilixReport> objects;
}
