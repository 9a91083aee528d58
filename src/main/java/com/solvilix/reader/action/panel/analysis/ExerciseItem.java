/*
 * Holds the question list for items that cover several questions at once, plus a current question
 * that starts as the list's first entry and can be switched with setQuestion. getCount reports how
 * many questions the list held.
 */
package com.solvilix.reader.action.panel.analysis;

import android.content.Context;

import com.solvilix.reader.model.QuizQuestion;

import java.util.List;

public abstract class ExerciseItem extends QuestionItem {
    private QuizQuestion question;
    private List<QuizQuestion> questions;
    private int count;

    public ExerciseItem(Context context, OnOptionSelectedListener listener) {
        super(context, listener);
    }

    @Override
    protected final QuizQuestion getQuestion() {
        return question;
    }

    protected final List<QuizQuestion> getQuestions() {
        return questions;
    }

    /**
     * Zero until setQuestions has run, then the size of the list passed in.
     */
    @Override
    public final int getCount() {
        return count;
    }

    /**
     * The fields are set first so that bindQuestions and refresh can read getQuestion and
     * getQuestions, and refresh runs last so the freshly bound views show the choices' state. A
     * null list is ignored, an empty one makes get(0) throw, and the content text always comes
     * from the first question.
     */
    public final void setQuestions(List<QuizQuestion> questions) {
        if (questions != null) {
            this.questions = questions;
            this.question = questions.get(0);
            this.count = questions.size();
            bindQuestions(questions);
            setContent(this.question.getContent());
            refresh();
        }
    }

    /**
     * Changes only the current question: nothing is rebound or refreshed, and getQuestions and
     * getCount keep their values.
     */
    public final void setQuestion(QuizQuestion question) {
        this.question = question;
    }

    protected abstract void bindQuestions(List<QuizQuestion> questions);
}
