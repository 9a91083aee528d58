/*
 * One answer option with id, text, code and a correct flag, plus a selected flag that starts
 * false.
 */
package com.solvilix.reader.model;

import org.apache.commons.lang.StringUtils;

public class QuizChoice {

    private long id;
    private String content;
    private String code;
    private boolean correct;
    private boolean selected = false;

    public QuizChoice(long id, String content, String code, boolean correct) {
        this.id = id;
        this.content = content;
        this.code = code;
        this.correct = correct;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        // Blank text (null, empty or only whitespace) is returned unchanged, and anything else is
        // trimmed: " B " gives "B", while "  " stays "  ". getCode works the same way.
        return StringUtils.isBlank(content) ? content : StringUtils.trim(content);
    }

    public String getCode() {
        return StringUtils.isBlank(code) ? code : StringUtils.trim(code);
    }

    public boolean isCorrect() {
        return correct;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
