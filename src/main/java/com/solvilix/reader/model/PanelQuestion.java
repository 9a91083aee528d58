/*
 * Question built from a Quiz that keeps its text, answer code, an isFake flag and anlsText,
 * returning the strings trimmed unless blank.
 */
package com.solvilix.reader.model;

import org.apache.commons.lang.StringUtils;

public class PanelQuestion extends Question {
    private String questionContent;
    private boolean isFake;
    private String answerCode;
    private String anlsText;

    public PanelQuestion(Quiz quiz) {
        super(quiz);
        this.questionContent = quiz.content;
        this.isFake = quiz.isFake;
        this.answerCode = quiz.answerCode;
        // Only the first language point's content is kept; a null or empty list leaves anlsText
        // null.
        if (null != quiz.languagePoint && quiz.languagePoint.size() > 0) {
            this.anlsText = quiz.languagePoint.get(0).content;
        }
    }

    public String getQuestionContent() {
        // Blank strings, null included, are returned unchanged; others lose leading and trailing
        // whitespace.
        return StringUtils.isBlank(questionContent) ? questionContent : StringUtils.trim(questionContent);
    }

    public boolean isFake() {
        return isFake;
    }

    public String getAnswerCode() {
        return StringUtils.isBlank(answerCode) ? answerCode : StringUtils.trim(answerCode);
    }

    public String getAnlsText() {
        return StringUtils.isBlank(anlsText) ? anlsText : StringUtils.trim(anlsText);
    }
}
