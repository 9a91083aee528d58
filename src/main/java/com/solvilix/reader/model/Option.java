/*
 * One answer choice: ID, text, code and whether it is the correct answer, plus a flag that starts
 * false and can be changed later through setIsUserOption.
 */
package com.solvilix.reader.model;

import org.apache.commons.lang.StringUtils;

public class Option {
    private long id;
    private String content;
    private String code;
    private boolean isAnswer;

    private boolean isUserOption = false;

    public Option(long id, String content, String code, boolean isAnswer) {
        this.id = id;
        this.content = content;
        this.code = code;
        this.isAnswer = isAnswer;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        // Blank values (null, empty or only whitespace) come back unchanged; others are trimmed,
        // so " B " becomes "B". getCode works the same way.
        return StringUtils.isBlank(content) ? content : StringUtils.trim(content);
    }

    public String getCode() {
        return StringUtils.isBlank(code) ? code : StringUtils.trim(code);
    }

    public boolean isAnswer() {
        return isAnswer;
    }

    public boolean isUserOption() {
        return isUserOption;
    }

    public void setIsUserOption(boolean b) {
        isUserOption = b;
    }
}
