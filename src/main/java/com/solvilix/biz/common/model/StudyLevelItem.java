package com.solvilix.biz.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * A study level (degree) with its grades.
 */
public class StudyLevelItem extends Model {

    public int id;
    public String name;
    public List<StudyLevelGrade> grades;
}
