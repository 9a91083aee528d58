/*
 * Draws one bitmap, center-cropped to a size set by setImage, with a delete icon in its top-right
 * corner. The view measures itself to exactly that size, ignoring the parent's constraints, and
 * draws nothing until setImage is called. A press that starts in the icon's hit area, followed by
 * a release, removes the view from its parent and then reports it through OnDeleteClickListener.
 */
package com.solvilix.biz.exam.assistant.main.common.writing.cview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.biz.common.util.GeneralUtils;
import com.solvilix.biz.exam.assistant.R;

public class DeletableImageView extends View {
    private Bitmap imageBitmap = null;
    private Bitmap deleteIconBitmap = null;
    /**
     * Reference point for the hit test in onTouchEvent; setImage puts it at the right edge, half
     * the icon height down.
     */
    private ButtonPosition deleteButtonPosition;
    private boolean deletePressed = false;
    /**
     * The icon sizes are static, the same for every instance. The sizes set by setImage belong to
     * each view.
     */
    private static float deleteIconWidth;
    private static float deleteIconHeight;
    private int viewWidth;
    private int viewHeight;

    private int imageWidth;
    private int imageHeight;

    private Paint paint;

    public DeletableImageView(Context context) {
        super(context);
        init();
    }

    class ButtonPosition {
        float iconX, iconY;
    }

    private void init() {
        Drawable deleteIcon = getResources().getDrawable(R.drawable.biz_exam_icon_photo_delete);
        deleteIconBitmap = GeneralUtils.drawableToBitmap(deleteIcon);

        deleteIconWidth = deleteIcon.getIntrinsicWidth();
        deleteIconHeight = deleteIcon.getIntrinsicHeight();
        paint = new Paint();

        deleteButtonPosition = new ButtonPosition();
    }

    public void setImage(Bitmap bmp, int width, int height) {
        imageWidth = width;
        imageHeight = height;

        viewWidth = imageWidth;
        viewHeight = imageHeight;
        imageBitmap = cropToFill(bmp, imageWidth, imageHeight);

        deleteButtonPosition.iconX = imageWidth;
        deleteButtonPosition.iconY = deleteIconHeight / 2;

        invalidate();
    }

    /**
     * Scales by the larger ratio so the image covers the target, centers it, and lets the output
     * bitmap's bounds cut off the overflow. Example: 200x100 into 100x100 gives ratios 0.5 and 1,
     * so scale is 1, dx is -50 and dy is 0, and the middle 100 columns are kept.
     */
    public Bitmap cropToFill(Bitmap srcBitmap, int dstWidth, int dstHeight) {
        int bw = srcBitmap.getWidth();
        int bh = srcBitmap.getHeight();
        float wRatio = dstWidth / (float) bw;
        float hRatio = dstHeight / (float) bh;

        float scale = Math.max(wRatio, hRatio);

        float nw = scale * bw;
        float nh = scale * bh;

        float dx = (dstWidth - nw) / 2;
        float dy = (dstHeight - nh) / 2;

        RectF rect = new RectF(dx, dy, nw + dx, nh + dy);

        Bitmap output = Bitmap.createBitmap(dstWidth, dstHeight, srcBitmap.getConfig());
        final Canvas canvas = new Canvas(output);
        canvas.drawBitmap(srcBitmap, null, rect, null);

        return output;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before setImage both sizes are 0, so the view takes no space.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageBitmap != null) {
            canvas.drawBitmap(imageBitmap, 0, 0, paint);
            canvas.drawBitmap(deleteIconBitmap, viewWidth - deleteIconWidth, 0, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float etx = event.getX();
        float ety = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // With iconX at imageWidth and iconY at half the icon height, this accepts x
                // greater than imageWidth minus half the icon width and y less than the icon
                // height, which is the right half of the drawn icon.
                if ((etx > deleteButtonPosition.iconX - deleteIconWidth / 2)
                        && (ety < deleteButtonPosition.iconY + deleteIconHeight / 2)) {
                    deletePressed = true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                deletePressed = false;
                break;
            case MotionEvent.ACTION_UP:
                // The release position is not checked: any up after a press in the hit area
                // deletes. The view must be inside a ViewGroup, and a listener must be set before
                // this point.
                if (deletePressed) {
                    deletePressed = false;

                    ViewGroup p = (ViewGroup) getParent();
                    p.removeView(this);

                    deleteListener.onDeleteClick(this);
                }
                break;
        }
        // Returning true for every event keeps the gesture in this view, so ACTION_UP arrives
        // here.
        return true;
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(DeletableImageView deletableImageView);
    }

    private OnDeleteClickListener deleteListener;

    public void setOnDeleteClickListener(OnDeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
