/*
 * Draws a filled red circle behind its text to form a round count badge, and shrinks to zero size
 * when the text is empty or exactly "0". The paint is set up once in the constructor.
 */
package com.solvilix.biz.home.newuser.cview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solvilix.biz.common.util.NightModeUtils;

public class NotificationTip extends TextView {
    private Paint paint = new Paint();

    public NotificationTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);
        // Night mode uses alpha 0x99 (about 60%) instead of fully opaque; the choice is made at
        // construction and does not follow later mode changes.
        if (NightModeUtils.isNightMode()) {
            paint.setColor(Color.parseColor("#99FF0000"));
        } else {
            paint.setColor(Color.parseColor("#FFFF0000"));
        }
    }

    public NotificationTip(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A 0x0 size hides the badge without changing its visibility; text such as "00" or " 0" is
        // still shown.
        if (getText().toString().isEmpty() || getText().toString().equals("0")) {
            setMeasuredDimension(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // The circle fits the shorter side: a 40x24 view gets radius 12, centred at (20, 12).
        int d = Math.min(w, h);
        canvas.drawCircle(w / 2, h / 2, d / 2, paint);
        // The circle is drawn before super.onDraw so the text lands on top of it.
        setBackground(null);
        super.onDraw(canvas);
    }
}
