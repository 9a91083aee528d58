/*
 * Plain text element that adds nothing to its parent except a span built by TextSpan.create.
 */
package com.solvilix.reader.model.element;

import com.solvilix.reader.span.ElementSpan;
import com.solvilix.reader.span.TextSpan;

/**
 * 自定义一个文本格式
 */
public class RichTextElement extends OriginTextElement {

    public RichTextElement(String word, String sentID, int pos) {
        super(word, sentID, pos);
    }

    @Override
    public ElementSpan createSpan() {
        return TextSpan.create(this);
    }
}
