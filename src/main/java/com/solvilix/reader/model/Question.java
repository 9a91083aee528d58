/*
 * Question state copied from a Quiz: id, sequence, type and choice list, plus a visited flag that
 * starts false and is set by callers.
 */
package com.solvilix.reader.model;

import java.util.ArrayList;
import java.util.List;

public class Question {

    private long id;
    private int sequence;
    private int quizType;
    private boolean visited = false;
    private List<QuizChoice> choices;

    public Question(Quiz quiz) {
        // A null quiz leaves id, sequence and type at 0 and choices null, so getChoices can then
        // return null.
        if (quiz != null) {
            this.id = quiz.id;
            this.sequence = quiz.sequence;
            this.quizType = quiz.quizType;
            this.choices = new ArrayList<QuizChoice>();
            // Each choice becomes a new QuizChoice with its own selected flag, starting false.
            for (Quiz.Choice choice : quiz.choices) {
                choices.add(new QuizChoice(choice.id, choice.content, choice.code, choice.isAnswer));
            }
        }
    }

    public long getId() {
        return id;
    }

    public int getSequence() {
        return sequence;
    }

    public List<QuizChoice> getChoices() {
        return choices;
    }

    public int getQuizType() {
        return quizType;
    }

    /** Type 10 is the multiple-choice quiz, where several options may be selected. */
    public boolean isMultipleChoice() {
        return quizType == 10;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }
}
