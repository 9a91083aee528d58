/*
 * Draws a bitmap with a delete icon overlapping its top-right corner, and removes itself from its
 * parent when that icon is tapped. setImage fixes the view size, scales the bitmap to leave room
 * for half the icon, and records the icon's centre. onMeasure, onDraw and onTouchEvent all read
 * those values, so setImage must run before layout, or the view measures 0 by 0 and draws nothing.
 */
package com.solvilix.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.community.R;
import com.solvilix.util.Misc;

/**
 * 可删除的图片view.
 * 右上角有删除按钮.
 *
 */
public class CancelableImageView extends View {

    // ImageView 布局区域大小
    private int allWidth;
    private int allHeight;

    // 实际图片大小
    private int imageWidth;
    private int imageHeight;

    // 删除图片大小
    private static float cancelWidth;
    /**
     * Static, so every instance shares these; each init overwrites them with the icon drawable's
     * intrinsic size.
     */
    private static float cancelHeight;

    private Bitmap mBitmap = null;
    private Bitmap cancelBmp = null;

    // 是否被选中
    private boolean isSelected = false;

    // 点击监听器
    private onCancelClickListener mCancelClickListener;

    private Paint mPaint;

    // 删除图片区域的中点
    private XYholder cancelCenter;

    public CancelableImageView(Context context) {
        super(context);
        init();
    }

    public CancelableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CancelableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from every constructor, so the icon bitmap, paint and centre holder exist before
     * setImage or onDraw use them.
     */
    private void init() {
        Drawable drawable = getResources().getDrawable(R.drawable.icon_delete);

        cancelBmp = Misc.drawableToBitmap(drawable);

        cancelWidth = drawable.getIntrinsicWidth();
        cancelHeight = drawable.getIntrinsicHeight();

        mPaint = new Paint();

        cancelCenter = new XYholder();
    }

    /**
     * 设置相应的图片以及当前View的宽高.
     * 注意: 在调用 {@link #getImageWidth()} {@link #getImageHeight()}前
     * 需要设置图片
     * @param img 图片
     * @param w View 宽度
     * @param h View 高度
     */
    public void setImage(Bitmap img, int w, int h) {

        allWidth = w;
        allHeight = h;

        // The cast binds before the division, so half the icon size is truncated to an integer.
        // Example: a 200 by 200 view with a 40 by 40 icon gives a 180 by 180 image, drawn 20
        // pixels down.
        imageWidth = allWidth - (int) cancelWidth / 2;
        imageHeight = allHeight - (int) cancelHeight / 2;

        mBitmap = Bitmap.createScaledBitmap(img, imageWidth, imageHeight, true);
        // The icon is drawn from x = allWidth - cancelWidth, so its centre falls at imageWidth
        // (180 in the example) and at half the icon height (20).
        cancelCenter.x = imageWidth;
        cancelCenter.y = cancelHeight / 2;

        invalidate();
    }

    /**
     * 图片实际宽度.
     * 注意: 必须在调用{@link #setImage(Bitmap, int, int)} 设置图片后调用此方法
     * @return 图片宽度
     */
    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * 图片实际高度
     * 注意: 必须在调用{@link #setImage(Bitmap, int, int)} 设置图片后调用此方法
     * @return 图片高度
     */
    public int getImageHeight() {
        return imageHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and uses the size given to setImage.
        setMeasuredDimension(allWidth, allHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(mBitmap != null) {
            // Draw image
            canvas.drawBitmap(mBitmap, 0, cancelHeight / 2, mPaint);
            // Draw delete image
            canvas.drawBitmap(cancelBmp, allWidth - cancelWidth, 0, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float current_x = event.getX();
        float current_y = event.getY();

        switch(event.getAction()) {
            // A press counts when it lands right of the icon's left edge and above its bottom
            // edge: x > 160 and y < 40 in the example. Only the press is checked, so the release
            // may land anywhere.
            case MotionEvent.ACTION_DOWN:

                // 在删除区域按下触摸, 标记被选中
                if(current_x > cancelCenter.x - cancelWidth / 2
                        && current_y < cancelCenter.y + cancelHeight / 2) {
                    isSelected = true;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                isSelected = false;
                break;
            case MotionEvent.ACTION_UP:

                // The view detaches before notifying, so the listener receives a view already
                // removed from its parent.
                if(isSelected) {
                    isSelected = false;
                    ViewGroup vg = (ViewGroup) getParent();
                    vg.removeView(this);

                    // Call the listener
                    mCancelClickListener.onCancelClick(this);
                }
                break;
        }

        // Returning true for every action keeps the gesture coming here, including the ACTION_UP
        // that completes a delete.
        return true;
    }

    public void setOnCancelClickListener(onCancelClickListener cancelClickListener) {
        this.mCancelClickListener = cancelClickListener;
    }

    class XYholder {
        float x;
        float y;
    }

    /**
     * 删除按钮点击回调
     */
    public interface onCancelClickListener{
        void onCancelClick(CancelableImageView view);
    }
}
