/*
 * Wraps a Quiz: passes it to Question and keeps its answer code, paragraph id and highlights.
 */
package com.solvilix.reader.model;

import java.util.ArrayList;
import java.util.List;

public class QuizAnswerInfo extends Question{

    private String answerCode;

    private String paragraphGid;

    private List<Quiz.HighLight> highlights = new ArrayList<Quiz.HighLight>();

    public QuizAnswerInfo(Quiz quiz){
        super(quiz);
        answerCode = quiz.answerCode;
        paragraphGid = quiz.paragraphGid;
        // Fills a new list but shares the HighLight objects; a null quiz.highlights throws
        // NullPointerException.
        highlights.addAll(quiz.highlights);
    }

    public String getAnswerCode() {
        return answerCode;
    }

    public String getParagraphGid() {
        return paragraphGid;
    }

    public List<Quiz.HighLight> getHighlights() {
        return highlights;
    }
}
