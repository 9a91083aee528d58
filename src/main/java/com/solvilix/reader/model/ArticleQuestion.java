/*
 * Question built from a Quiz, also keeping the quiz's answer code, its paragraph ID (taken from
 * paragraphGid) and its highlight list.
 */
package com.solvilix.reader.model;

import java.util.ArrayList;
import java.util.List;

public class ArticleQuestion extends Question {
    private String answerCode;
    private String paragraphId;
    private List<Quiz.HighLight> highlights = new ArrayList<Quiz.HighLight>();

    public ArticleQuestion(Quiz quiz) {
        super(quiz);
        this.answerCode = quiz.answerCode;
        this.paragraphId = quiz.paragraphGid;
        // Copies the highlights into this object's own list; a null quiz.highlights throws
        // NullPointerException here.
        this.highlights.addAll(quiz.highlights);
    }

    public String getAnswerCode() {
        return answerCode;
    }

    public String getParagraphId() {
        return paragraphId;
    }

    public List<Quiz.HighLight> getHighlights() {
        return highlights;
    }
}
