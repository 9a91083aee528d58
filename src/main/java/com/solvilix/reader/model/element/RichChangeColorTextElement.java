/*
 * Text element whose only addition is a span built by ChangeColorSpan; the splitting and all
 * fields come from the parent.
 */
package com.solvilix.reader.model.element;

import com.solvilix.reader.span.ChangeColorSpan;
import com.solvilix.reader.span.ElementSpan;

/**
 * 自定义改字体颜色的一个文本格式
 */
public class RichChangeColorTextElement extends OriginTextElement {

    public RichChangeColorTextElement(String word, String sentID, int pos) {
        super(word, sentID, pos);
    }

    @Override
    public ElementSpan createSpan() {
        return ChangeColorSpan.create(this);
    }
}
