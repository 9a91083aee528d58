/*
 * Lets the user draw freehand strokes over an ImageView's picture by keeping a transparent
 * offscreen bitmap the size of the view. Touch events record the previous and current finger
 * positions. Each redraw paints the segment between them into the bitmap, moves the start point up
 * to the end point, and draws the bitmap over the image. Resizing or clear() swaps in a blank
 * bitmap, and a StrokeListener, if set, is told when a stroke begins and ends.
 */
package com.solvilix.biz.feedback.snapshot.cview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.solvilix.R;

public class GraffitiView extends ImageView {

    private Paint paint;
    private Canvas canvas;
    private Bitmap bitmap;

    private float startX = 0, endX = 0;
    private float startY = 0, endY = 0;

    /**
     * Set whenever the bitmap is replaced, so the next onDraw skips both the segment and the
     * composite and no line from the old start/end points lands in the fresh bitmap; onDraw resets
     * it afterwards.
     */
    private boolean skipDraw = false;

    private StrokeListener callback;

    public GraffitiView(Context context) {
        this(context, null);
    }

    public GraffitiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraffitiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs, defStyleAttr);
    }

    private void initPaint(Context context, AttributeSet attrs, int defStyle) {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(10);

        if (attrs != null) {
            // Attribute values override the defaults set just above: stroke_width falls back to 10
            // px and pen_color to red. The TypedArray is recycled even if a lookup throws.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GraffitiView, defStyle, 0);
            try {
                paint.setStrokeWidth(a.getDimension(R.styleable.GraffitiView_stroke_width, 10));
                paint.setColor(a.getColor(R.styleable.GraffitiView_pen_color, Color.RED));
            } finally {
                a.recycle();
            }
        }

        setScaleType(ScaleType.CENTER_INSIDE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Only a positive size that differs from the current bitmap's triggers a new one, and that
        // wipes every stroke; going from 1080x1920 to 1920x1080 clears the drawing, while a
        // repeated measure at the same size keeps it.
        if (w > 0 && h > 0 && (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h)) {
            resetCanvas();
        }
    }

    // 绘图的画布
    private void resetCanvas() {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (bitmap != null) {
            bitmap.recycle();
        }

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        canvas = new Canvas(bitmap);

        skipDraw = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!skipDraw && bitmap != null) {
            // Draws onto this.canvas, the offscreen one, in view coordinates; after a move from
            // (10,10) to (20,15) this paints that segment and sets start to (20,15), so the next
            // move continues from there.
            this.canvas.drawLine(startX, startY, endX, endY, paint);
            startX = endX;
            startY = endY;
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        skipDraw = false;
    }

    public void clear() {
        resetCanvas();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean ret = true;

        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();

        // Returning true for the down event keeps the MOVE and UP events coming; down only records
        // the start point and draws nothing.
        if (action == MotionEvent.ACTION_DOWN) {

            startX = x;
            startY = y;

            if (callback != null) {
                callback.onDrawingChanged(true);
            }

        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {

            endX = x;
            endY = y;

            invalidate();

            if (action == MotionEvent.ACTION_UP) {
                if (callback != null) {
                    callback.onDrawingChanged(false);
                }
            }
        } else {
            // Any other action value goes to ImageView's own handling; only a cancel also ends the
            // stroke for the listener.
            if (action == MotionEvent.ACTION_CANCEL && callback != null) {
                callback.onDrawingChanged(false);
            }
            ret = super.onTouchEvent(event);
        }

        return ret;
    }

    public void setCallback(StrokeListener callback) {
        this.callback = callback;
    }

    public interface StrokeListener {
        void onDrawingChanged(boolean isDrawing);
    }
}
