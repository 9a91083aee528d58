package com.solvilix.biz.exam.assistant.common.api.exam.model;

import com.solvilix.base.http.Model;

/**
 * The user's state in one exam part: its mock status (the mock exam screens set 2), the exercise
 * share done (progress, 0..1), and the mock and exercise scores.
 */
public class UserExamPart extends Model {
    public String id;
    public String examId;
    public int mockStatus;
    public float progress;
    public float mockScore;
    public float score;
}
