package com.solvilix.biz.exam.assistant.common.api.exam.model;

import com.solvilix.base.http.Model;

/** One article of a training book the user has (or has not) exercised. */
public class TrainingExam extends Model {
    public String id;
    public String articleId;
    public String title;
    public int exerciseStatus;
}
