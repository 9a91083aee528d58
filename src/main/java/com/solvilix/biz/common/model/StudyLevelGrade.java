package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * A grade within a study level.
 */
public class StudyLevelGrade extends Model {

    public int id;
    public String name;
    /** The levels within this grade. */
    public List<StudyLevelItem> grades;
}
