package com.solvilix.slideview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.solvilix.R;

/**
 * A list row that a leftward swipe slides open to show a delete button on its right. At most one
 * row is open at a time; the open row and the swipe status (0 collapsed, 2 expanded, 3 a delete
 * being attempted) are kept in statics that ListViewCompat reads and sets.
 */
public class SlideView extends LinearLayout {

    private static SlideView mLastStatusOnSlideView;
    private static int currentSideStatus = 0;

    private static final int DELETE_WIDTH_DP = 80;
    private static final int TAN = 2;

    private final Scroller mScroller;
    private final LinearLayout mContentHolder;
    private final TextView mDeleteView;
    private final int mDeleteWidth;
    private int mLastX;
    private int mLastY;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mScroller = new Scroller(context);
        mDeleteWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DELETE_WIDTH_DP,
                getResources().getDisplayMetrics());

        mContentHolder = new LinearLayout(context);
        addView(mContentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mDeleteView = new TextView(context);
        mDeleteView.setText(R.string.message_delete);
        mDeleteView.setTextColor(Color.WHITE);
        mDeleteView.setGravity(Gravity.CENTER);
        mDeleteView.setBackgroundColor(getResources().getColor(R.color.message_delete_background));
        addView(mDeleteView, new LayoutParams(mDeleteWidth, LayoutParams.MATCH_PARENT));
    }

    public static SlideView getmLastStatusOnSlideView() {
        return mLastStatusOnSlideView;
    }

    public static void setmLastStatusOnSlideView(SlideView view) {
        mLastStatusOnSlideView = view;
    }

    public static int getCurrentSideStatus() {
        return currentSideStatus;
    }

    public static void setCurrentSideStatus(int status) {
        currentSideStatus = status;
    }

    public void setContentView(View view) {
        mContentHolder.removeAllViews();
        mContentHolder.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getDeleteView() {
        return mDeleteView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content takes the row's full width; the delete button lies beyond it.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mContentHolder.getLayoutParams().width = width;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width + mDeleteWidth, MeasureSpec.EXACTLY),
                heightMeasureSpec);
        setMeasuredDimension(width, getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mContentHolder.layout(0, 0, width, height);
        mDeleteView.layout(width, 0, width + mDeleteWidth, height);
    }

    /** Slides the row closed. */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    private void expand() {
        smoothScrollTo(mDeleteWidth);
        if (mLastStatusOnSlideView != null && mLastStatusOnSlideView != this) {
            mLastStatusOnSlideView.shrink();
        }
        mLastStatusOnSlideView = this;
        currentSideStatus = 2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A clearly horizontal drag belongs to the row, not to its content.
                if (Math.abs(x - mLastX) > Math.abs(y - mLastY) * TAN && Math.abs(x - mLastX) > 10) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastX = x;
                return true;
            case MotionEvent.ACTION_MOVE: {
                int newScrollX = getScrollX() + (mLastX - x);
                newScrollX = Math.max(0, Math.min(mDeleteWidth, newScrollX));
                scrollTo(newScrollX, 0);
                mLastX = x;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getScrollX() > mDeleteWidth / 2) {
                    expand();
                } else {
                    shrink();
                    if (mLastStatusOnSlideView == this) {
                        currentSideStatus = 0;
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
}
