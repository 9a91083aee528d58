package com.solvilix.biz.exam.assistant.common.api.exam.model;

import com.solvilix.base.http.Model;

/** A training book of an exam part: exerciseBook is its id in the sibling app of its type. */
public class TrainingBook extends Model {
    public String type;
    public long exerciseBook;

    public boolean isListenBook() {
        return "listen".equals(type);
    }

    public boolean isReadBook() {
        return "read".equals(type);
    }

    public boolean isSentenceBook() {
        return "sentence".equals(type);
    }
}
