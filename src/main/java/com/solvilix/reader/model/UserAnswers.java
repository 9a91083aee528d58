/*
 * A user's results for a quiz set: correct count, quiz count, time used and each answer with its
 * quiz id, choice id and correctness.
 */
package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * 记录用户的答题情况
 */
public class UserAnswers extends Model {

    public int correctNum;

    public int quizNum;

    /**
     * 用户所用时间
     */
    public int usedTime;

    public List<Answer> answers;


    public class Answer extends Model {

        public long quizId;

        public String choiceId;

        public boolean isCorrect;

    }

}
