/*
 * Relative-size text element adding a bold flag, false by default, and building its span through
 * RelativeSizeSpan.create; RichSubtitle sets the flag on every word it creates.
 */
package com.solvilix.reader.model.element;

import com.solvilix.reader.span.ElementSpan;
import com.solvilix.reader.span.RelativeSizeSpan;

/**
 * 自定义可更改字体大小的一个文本格式
 */
public class RichRelativeSizeTextElement extends OriginRelativeSizeTextElement{

    /** 自定义是否加粗 */
    public boolean isBold = false;

    public RichRelativeSizeTextElement(String word, String sentID, int pos, float proportion) {
        super(word, sentID, pos, proportion);
    }

    @Override
    public ElementSpan createSpan() {
        return RelativeSizeSpan.create(this);
    }
}
