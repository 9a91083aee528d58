/*
 * Draws the standard horizontal bar, then writes the whole-number percentage at the end of the
 * fill. The label's position is clamped so it stays inside the bar.
 */
package com.solvilix.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that prints its percentage at the end of the filled part.
 */
public class NumberProgressBar extends ProgressBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        // Passing progressBarStyleHorizontal as the default style gives a horizontal bar even when
        // the layout sets no style.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        textPaint.setColor(0xFF298A4B);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        setWillNotDraw(false);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A max of zero or less falls back to 100, which avoids dividing by zero.
        int max = getMax() > 0 ? getMax() : 100;
        // Integer division truncates, so progress 2 of max 3 prints 66%.
        String text = getProgress() * 100 / max + "%";
        float width = textPaint.measureText(text);
        // x is the fill's end, pulled back so the text fits; on a 300-pixel bar with text 30 wide,
        // 50% gives 150 and 100% gives 270.
        float x = Math.min(getWidth() - width, getWidth() * getProgress() / (float) max);
        // Math.max stops x going negative when the text is wider than the bar; the baseline
        // expression centres the text vertically.
        canvas.drawText(text, Math.max(0, x), (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
