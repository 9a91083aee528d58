/*
 * Draws a circle behind its text, with fill, outline and text colour all set by one state code
 * from setOptionStats. onDraw paints the circle first and then lets TextView draw the label on
 * top.
 */
package com.solvilix.reader.action.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Round marker with a letter or number, used for options, sorting slots and the question grid.
 * States: 32 plain, 33 selected, 34 correct, 35 wrong, 36 answered, 37 fixed (given in advance).
 */
public class OptionCircleView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 32, the plain state, and the constructor sets it again so that the text colour
     * matches.
     */
    private int stats = 32;

    public OptionCircleView(Context context) {
        this(context, null);
    }

    public OptionCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        setMinWidth((int) (32 * density));
        setMinHeight((int) (32 * density));
        // The outline is 1 dp wide, so 3 px at density 3.0.
        paint.setStrokeWidth(density);
        setOptionStats(32);
    }

    public void setOptionStats(int stats) {
        this.stats = stats;
        // The filled states 33 to 36 get white text, 37 gets text in the same green as its
        // outline, and any other value, 32 included, gets grey.
        switch (stats) {
            case 33:
            case 36:
                setTextColor(Color.WHITE);
                break;
            case 34:
                setTextColor(Color.WHITE);
                break;
            case 35:
                setTextColor(Color.WHITE);
                break;
            case 37:
                setTextColor(0xFF298A4B);
                break;
            default:
                setTextColor(0xFF666666);
                break;
        }
        // Redraws so that onDraw picks up the new circle colours.
        invalidate();
    }

    public int getOptionStats() {
        return stats;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius keeps the stroke inside the view so the outline is not clipped: a 96 px
        // square with a 3 px stroke gives a radius of 45.
        float r = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        switch (stats) {
            case 33:
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF333333);
                break;
            case 34:
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF298A4B);
                break;
            case 35:
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFEC4272);
                break;
            case 36:
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF777777);
                break;
            case 37:
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFF298A4B);
                break;
            default:
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFFAAAAAA);
                break;
        }
        canvas.drawCircle(cx, cy, r, paint);
        super.onDraw(canvas);
    }
}
