/*
 * A zoomable photo view: every touch goes to a pinch detector and a tap detector. Both change the
 * shared scale only through setZoom, which clamps it to 1x–3x. A confirmed single tap is passed on
 * with its coordinates.
 */
package com.solvilix.biz.studyroom.common.cview.photoviewer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView for one photo of the viewer: pinch to zoom (1x to 3x, double tap resets), and a
 * single tap goes to the OnViewTapListener with the tap position.
 */
public class PhotoView extends ImageView {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 3f;

    private OnViewTapListener tapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * The current zoom, kept within 1 to MAX_SCALE by setZoom.
     */
    private float scale = 1f;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch factors multiply onto the current zoom: at 2x, a pinch factor of 2 asks
                // for 4x, which setZoom clamps to 3x.
                setZoom(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the double-tap timeout has passed, so a double tap never also
                // counts as a view tap.
                if (tapListener != null) {
                    tapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom: any zoom above 1x goes back to 1x, otherwise it goes to 2x.
                setZoom(scale > 1f ? 1f : 2f);
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.tapListener = listener;
    }

    private void setZoom(float value) {
        // setScaleX/Y scale the whole view about its pivot, by default its centre, rather than the
        // drawable inside it.
        scale = Math.max(1f, Math.min(MAX_SCALE, value));
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the later events of each gesture coming, and both detectors see
        // every event.
        return true;
    }
}
