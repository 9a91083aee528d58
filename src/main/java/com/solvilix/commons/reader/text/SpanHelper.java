package com.solvilix.commons.reader.text;

import android.content.Context;

import com.solvilix.commons.reader.span.generator.SpanGenerator;

/**
 * The span reader's layout parameters: how sentences become spans, the paint, the page's content
 * width and height, and the context its views are made in.
 */
public class SpanHelper {

    private SpanGenerator generator;
    private SpanPaint paint;
    private float width;
    private float height;
    private Context context;

    public SpanHelper(SpanGenerator generator, SpanPaint paint, float width, float height, Context context) {
        this.generator = generator;
        this.paint = paint;
        this.width = width;
        this.height = height;
        this.context = context;
    }

    public SpanGenerator getGenerator() {
        return generator;
    }

    public SpanPaint getPaint() {
        return paint;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Context getContext() {
        return context;
    }

    /** A view drawing lines with this helper's paint. */
    public SpanView createSpanView() {
        return new SpanView(context, paint);
    }
}
