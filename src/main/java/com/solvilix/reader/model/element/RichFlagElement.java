/*
 * Flag element with a minimum width, where the constructor value replaces the default of 80.
 * createSpan returns null, so callers get no span for it.
 */
package com.solvilix.reader.model.element;

import com.solvilix.reader.span.ElementSpan;

/**
 * 带类型标记的元素，可设置最小宽度
 */
public class RichFlagElement extends OriginFlagElement {

    public float minWidth = 80;

    public RichFlagElement(int type, float minWidth) {
        super(type);
        this.minWidth = minWidth;
    }

    @Override
    public ElementSpan createSpan() {
        return null;
    }
}
