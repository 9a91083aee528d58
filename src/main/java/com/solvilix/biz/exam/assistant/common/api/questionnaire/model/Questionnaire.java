package com.solvilix.biz.exam.assistant.common.api.questionnaire.model;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * The questionnaire of an exam book: questions with their options. UserProject is what the server
 * makes of the user's answers.
 */
public class Questionnaire extends Model {
    public String id;
    public String title;
    public List<Question> questions;

    public static class Question extends Model {
        public String id;
        public String content;
        public List<String> options;
    }

    public static class UserProject extends Model {
        public String id;
        public String projectId;
    }
}
