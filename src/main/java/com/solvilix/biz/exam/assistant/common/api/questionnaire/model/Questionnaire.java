package com.solvilix.biz.exam.assistant.common.api.questionnaire.model;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * The questionnaire (answer sheet) of an exam: questions with their options, each in a section of
 * a part. answer (the right option) comes once the user has answered the question's section;
 * userOption is the option the user chose (null when not answered). UserProject is what the server
 * makes of the user's answers: their score.
 */
public class Questionnaire extends Model {
    public String id;
    public String title;
    public List<Question> questions;

    public static class Question extends Model {
        public String id;
        public String content;
        public List<String> options;
        public String sectionId;
        public Integer answer;
        public Integer userOption;
        public String note;
        public int articleId;
    }

    public static class UserProject extends Model {
        public String id;
        public String projectId;
        public float score;
    }
}
