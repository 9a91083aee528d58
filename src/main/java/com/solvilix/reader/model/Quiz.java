/*
 * One quiz question with its content, answer code, answer list, choices, explanation, highlights
 * and language points, plus markdown forms of content and explanation.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * 关于阅读理解quiz的类
 */
public class Quiz extends Model {

    public long id;

    public int sequence;

    public int quizType;

    public String content;

    public String answerCode;
    
    public List<Choice> choices;

    public String explanation;

    public List<HighLight> highlights;

    /**
     * Uses Quiz.LanguagePoint, a separate type from com.solvilix.reader.model.LanguagePoint.
     */
    public List<LanguagePoint> languagePoint;

    public String paragraphGid;

    public List<Integer> answer;// 题目答案

    public String explanationMarkdown;

    public int choiceQuizId;

    public boolean isFake;

    public String contentMarkdown;

    public QuizGroup group;

    /**
     * Has no fields and, unlike the other nested types, does not extend Model.
     */
    public class QuizGroup {
    }

    /**
     * Choice, HighLight and LanguagePoint are inner classes, so each instance belongs to an
     * enclosing Quiz.
     */
    public class Choice extends Model {

        public long id;

        public String code;

        public String content;

        public boolean isAnswer;

    }

    /**
     * A span of text with its offset, sentence and paragraph ids and its offset within the
     * sentence; used by both Quiz and Quiz.LanguagePoint.
     */
    public class HighLight extends Model {

        public int offset;

        public long id;

        public int sentenceOffset;

        public String sentenceId;

        public String text;

        public String paragraphId;

    }

    public class LanguagePoint extends Model{
        public long id;
        public String content;
        public List<HighLight> highlights;
        public int sequence;
        public String paragraphGid;
        public String contentMarkdown;

    }


}
