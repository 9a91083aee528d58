/*
 * Read-only snapshot of a sequence number, total and correct counts, and a list of quiz ids.
 */
package com.solvilix.reader.model;

import java.util.ArrayList;
import java.util.List;

public class ReadingProgress {

    private int sequence, totalCount, correctCount;
    private List<Long> quizIds;

    public ReadingProgress(int sequence, int totalCount, int correctCount, List<Long> quizIds) {
        // The ids are copied into a new list, so later changes to the caller's list are not seen.
        // quizIds must not be null, or addAll throws.
        this.quizIds = new ArrayList<Long>();
        this.sequence = sequence;
        this.totalCount = totalCount;
        this.correctCount = correctCount;
        this.quizIds.addAll(quizIds);
    }

    public int getSequence() {
        return sequence;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<Long> getQuizIds() {
        return quizIds;
    }
}
