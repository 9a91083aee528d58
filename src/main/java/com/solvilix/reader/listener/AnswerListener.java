/*
 * Callbacks keyed by a question id: setAnswer takes the id alone, and onAnswered takes the id and
 * a boolean result.
 */
package com.solvilix.reader.listener;

public interface AnswerListener {
    public void setAnswer(long qid);
    public void onAnswered(long qid, boolean result);
}
