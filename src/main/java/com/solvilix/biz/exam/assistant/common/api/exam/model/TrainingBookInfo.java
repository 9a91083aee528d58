package com.solvilix.biz.exam.assistant.common.api.exam.model;

import com.solvilix.base.http.Model;

/**
 * A training book as the list shows it (built from the listen, read or sentence book info);
 * type is "listen", "read" or "sentence".
 */
public class TrainingBookInfo extends Model {
    public long bookId;
    public String type;
    public String title;
    public String description;
    public String coverUrl;
    public boolean isFinished;

    public boolean isListenBook() {
        return "listen".equals(type);
    }

    public boolean isReadBook() {
        return "read".equals(type);
    }

    public boolean isSentenceBook() {
        return "sentence".equals(type);
    }

    /** The exam part type of the book: 1 listening, 2 reading, 0 otherwise. */
    public int getPartType() {
        if (isListenBook()) {
            return 1;
        } else if (isReadBook()) {
            return 2;
        }
        return 0;
    }
}
