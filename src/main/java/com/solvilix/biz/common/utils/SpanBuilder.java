package com.solvilix.biz.common.utils;

/**
 * The span builder under an older package name; it is biz.common.util.SpanBuilder.
 */
public class SpanBuilder extends com.solvilix.biz.common.util.SpanBuilder {

    public SpanBuilder() {
    }

    public SpanBuilder(CharSequence text) {
        super(text);
    }
}
