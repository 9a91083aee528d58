/*
 * Callbacks from SpanView's touch handling: pressed on a down over a clickable span, then released
 * or cancelled, or onClickOutSide for a short tap that hit no clickable span.
 */
package com.solvilix.commons.reader.span.listener;

import android.graphics.RectF;

import com.solvilix.commons.reader.text.Line;
import com.solvilix.commons.reader.text.Span;
import com.solvilix.commons.reader.text.SpanView;

public interface SpanTouchListener {

    public void onSpanPressed(SpanView view, Span span, RectF rectF, Line line);

    public void onSpanReleased(SpanView spanView, Span span, RectF rectF);

    public void onSpanCancel(SpanView spanView, Span span, RectF rectF);

    public void onClickOutSide(SpanView view, RectF rectF);

}
