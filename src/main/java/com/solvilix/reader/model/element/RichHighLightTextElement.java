/*
 * Text element with a highlight color field, which stays 0 until assigned, that builds its span
 * through HighLightSpan.create.
 */
package com.solvilix.reader.model.element;

import com.solvilix.reader.span.ElementSpan;
import com.solvilix.reader.span.HighLightSpan;

/**
 * 自定义可高亮的一个文本格式
 */
public class RichHighLightTextElement extends OriginTextElement {

    public int hightLightColor;

    public RichHighLightTextElement(String word, String sentID, int pos) {
        super(word, sentID, pos);
    }

    @Override
    public ElementSpan createSpan() {
        return HighLightSpan.create(this);
    }
}
