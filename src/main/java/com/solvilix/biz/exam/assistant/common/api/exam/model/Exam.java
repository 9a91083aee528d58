package com.solvilix.biz.exam.assistant.common.api.exam.model;

import com.solvilix.base.http.Model;

/**
 * One exam (paper) of a book; totalScore is the user's score, 0 before any. exBookListen and
 * exBookRead are the sister apps' books its analysis links to for review.
 */
public class Exam extends Model {
    public String id;
    public String name;
    public String bookId;
    public float totalScore;
    public String exBookListen;
    public String exBookRead;
}
