/*
 * Draws the loaded image clipped to a circle. Each constructor sets CENTER_CROP so the image fills
 * the view's box, and onDraw clips the canvas before the parent class draws.
 */
package com.solvilix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.loopj.android.image.SmartImageView;

/**
 * An avatar: the image at a URL (setImageUrl), drawn inside the largest circle the view holds.
 */
public class RoundImageView extends SmartImageView {

    private final Path mClip = new Path();

    public RoundImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mClip.reset();
        // The circle is the largest one centred in the view; for a 100×60 view it sits at (50, 30)
        // with radius 30, leaving the sides unpainted.
        mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip for anything drawn on this canvas
        // afterwards.
        canvas.restoreToCount(save);
    }
}
