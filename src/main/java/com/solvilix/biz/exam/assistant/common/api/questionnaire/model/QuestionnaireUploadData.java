package com.solvilix.biz.exam.assistant.common.api.questionnaire.model;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * The user's answers to a questionnaire: for each question, the index of the option chosen.
 */
public class QuestionnaireUploadData extends Model {
    public List<Answer> answers;

    public static class Answer extends Model {
        public String questionId;
        public int option;
    }
}
