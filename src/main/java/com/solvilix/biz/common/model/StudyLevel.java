package com.solvilix.biz.common.model;

import java.util.List;

import com.solvilix.base.http.Model;

/**
 * The study levels (degrees) and their grades.
 */
public class StudyLevel extends Model {

    public List<StudyLevelItem> objects;
    /** The school grades, each with its levels. */
    public List<StudyLevelGrade> grades;
    /** The levels after school (degrees). */
    public List<StudyLevelItem> degrees;
}
