/*
 * Concrete blank element that adds a maximum width and the filled-in answer, both plain get/set
 * fields, and builds its span through BlankSpan.create.
 */
package com.solvilix.reader.model.element;

import com.solvilix.reader.span.BlankSpan;
import com.solvilix.reader.span.ElementSpan;

/**
 * 自定义可填空的一个文本格式
 */
public class RichBlankElement extends OriginBlankElement{

    /** 最长可填写宽度 */
    public float maxWidth;
    /** 文本内容 */
    public String answer;

    /**
     * maxWidth starts at 0 and answer at null until their setters run.
     */
    public RichBlankElement(String word, String sentID, int pos) {
        super(word, sentID, pos);
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public ElementSpan createSpan() {
        return BlankSpan.create(this);
    }
}
