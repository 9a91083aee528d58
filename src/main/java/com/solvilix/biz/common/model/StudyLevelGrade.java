package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

/**
 * A grade within a study level.
 */
public class StudyLevelGrade extends Model {

    public int id;
    public String name;
}
