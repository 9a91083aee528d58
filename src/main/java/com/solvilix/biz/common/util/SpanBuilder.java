package com.solvilix.biz.common.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Builds styled text piece by piece: appendText adds a piece, and setColor / setTextSize style the
 * piece added last (the constructor's text is the first piece).
 */
public class SpanBuilder {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int lastStart;

    public SpanBuilder() {
    }

    public SpanBuilder(CharSequence text) {
        appendText(text);
    }

    /** Same as appendText. */
    public SpanBuilder append(CharSequence text) {
        return appendText(text);
    }

    public SpanBuilder appendText(CharSequence text) {
        lastStart = builder.length();
        if (text != null) {
            builder.append(text);
        }
        return this;
    }

    /**
     * Colours the last piece (a colour value, not a resource id).
     */
    public SpanBuilder setColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    /**
     * Sets the last piece's text size in pixels.
     */
    public SpanBuilder setTextSize(int size) {
        return span(new AbsoluteSizeSpan(size));
    }

    private SpanBuilder span(Object span) {
        if (builder.length() > lastStart) {
            builder.setSpan(span, lastStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpannableStringBuilder build() {
        return builder;
    }
}
