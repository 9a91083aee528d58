/*
 * Extends Question with question text, a fake flag, an answer code and one language-point text,
 * all taken from the same Quiz.
 */
package com.solvilix.reader.model;

import org.apache.commons.lang.StringUtils;

public class QuizQuestion extends Question {

    private String content;
    private boolean fake;
    private String answerCode;
    private String languagePointContent;

    public QuizQuestion(Quiz quiz) {
        super(quiz);
        // Reads quiz directly after super(quiz), so unlike Question, a null quiz throws
        // NullPointerException here.
        this.content = quiz.content;
        this.fake = quiz.isFake;
        this.answerCode = quiz.answerCode;
        // Only the first language point's content is kept; a null or empty list leaves it null.
        // Getters return blank values unchanged and trim the rest.
        if (quiz.languagePoint != null && quiz.languagePoint.size() > 0) {
            this.languagePointContent = quiz.languagePoint.get(0).content;
        }
    }

    public String getContent() {
        return StringUtils.isBlank(content) ? content : StringUtils.trim(content);
    }

    public boolean isFake() {
        return fake;
    }

    public String getAnswerCode() {
        return StringUtils.isBlank(answerCode) ? answerCode : StringUtils.trim(answerCode);
    }

    public String getLanguagePointContent() {
        return StringUtils.isBlank(languagePointContent) ? languagePointContent : StringUtils.trim(languagePointContent);
    }
}
