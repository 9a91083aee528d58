package com.solvilix.reader.model;

import com.solvilix.base.http.Model;

import java.util.List;

/**
 * The choices the user picked for one quiz of an intensive-reading article, waiting to be synced
 * to the server.
 */
public class IntensiveReadingSyncData extends Model {

    private long quizId;
    private List<Long> choiceIdList;

    public IntensiveReadingSyncData() {
    }

    public IntensiveReadingSyncData(long quizId, List<Long> choiceIdList) {
        this.quizId = quizId;
        this.choiceIdList = choiceIdList;
    }

    public long getQuizId() {
        return quizId;
    }

    public List<Long> getChoiceIdList() {
        return choiceIdList;
    }
}
