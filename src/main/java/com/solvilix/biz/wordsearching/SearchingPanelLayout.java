/*
 * Lets the user drag one child, the panel, up and down with a ViewDragHelper between fully open
 * (top 0), closed (top equal to the layout height) and stops in between. The panel, anchor and
 * draw views are found by ids from XML attributes after inflation, and a drag can only begin from
 * a touch inside the draw view. onLayout pushes the panel down by panelTop, which release flings,
 * the settle rules and animateToState change. When the helper goes idle, the panel's top is sorted
 * into a state code and the listener is told of each change.
 */
package com.solvilix.biz.wordsearching;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solvilix.R;

public class SearchingPanelLayout extends FrameLayout {

    private View panelView;
    private View anchorView;
    private View drawView;

    private ViewDragHelper dragHelper;

    private int panelId;
    private int anchorId;
    private int drawViewId;

    /**
     * Layout height from the first size change; it is both the closed top and the vertical drag
     * range.
     */
    private int panelHeight;
    /**
     * Offset added to the panel's top in onLayout; 0 until the height is recorded, then set equal
     * to it so the panel starts closed.
     */
    private int panelTop;

    /**
     * intercept touch event
     */
    private boolean touchIntercepted;

    // 32, 33: partly open; 34: fully open; 35: closed
    private int state = -1;

    private OnPanelChangeListener listener;

    /**
     * Recycling in finally releases the TypedArray even if a lookup throws; the helper is built
     * before any touch can arrive.
     */
    public SearchingPanelLayout(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.SearchingPanelLayout);
        try {
            panelId = ta.getResourceId(
                    R.styleable.SearchingPanelLayout_panel, 0);
            anchorId = ta.getResourceId(
                    R.styleable.SearchingPanelLayout_panel_anchor, 0);
            drawViewId = ta.getResourceId(R.styleable.SearchingPanelLayout_draw_view, 0);
        } finally {
            ta.recycle();
        }

        initDragHelper();
    }

    public SearchingPanelLayout(Context context) {
        this(context, null);
    }

    public SearchingPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the first size (old height 0) is recorded: going from 0 to 1200 px sets both fields
        // to 1200, and requestLayout reruns onLayout to move the panel there.
        if (shouldRecordHeight(w, h, oldw, oldh)) {
            panelHeight = getHeight();
            panelTop = panelHeight;
            requestLayout();
        }
    }

    protected boolean shouldRecordHeight(int w, int h, int oldw, int oldh) {
        return oldh == 0;
    }

    private void initDragHelper() {
        // A sensitivity of 50 divides the touch slop by 50, so almost any movement starts a drag.
        dragHelper = ViewDragHelper.create(this, 50f,
                new ViewDragHelper.Callback() {

                    // Panel top when the helper last went idle; computeSettleTop measures drags
                    // from it.
                    int lastTop;

                    @Override
                    public boolean tryCaptureView(View view, int i) {
                        return view == panelView;
                    }

                    @Override
                    public int clampViewPositionHorizontal(View child,
                                                           int left, int dx) {
                        return 0;
                    }

                    @Override
                    public int clampViewPositionVertical(View child, int top,
                                                         int dy) {
                        // Not clamped, so the panel can be pulled past 0 or panelHeight until
                        // release settles it.
                        return top;
                    }

                    @Override
                    public int getViewHorizontalDragRange(View child) {
                        return 0;
                    }

                    @Override
                    public int getViewVerticalDragRange(View child) {
                        // A positive range lets the helper treat vertical movement past the slop
                        // as a drag; it is 0 before the height is known.
                        return panelHeight;
                    }

                    @Override
                    public void onViewReleased(View releasedChild, float xvel,
                                               float yvel) {
                        // Flings over 1000 px/s decide outright: downward (positive yvel) closes,
                        // upward opens fully; slower releases use computeSettleTop.
                        if (yvel > 1000) {
                            panelTop = panelHeight;
                        } else if (yvel < -1000) {
                            panelTop = 0;
                        } else {
                            panelTop = computeSettleTop();
                        }
                        // invalidate triggers computeScroll, which steps the settle animation
                        // frame by frame.
                        dragHelper.settleCapturedViewAt(0, panelTop);
                        invalidate();
                    }

                    // Uses the state at the last idle and the offset from lastTop. Partly open:
                    // rising more than a third of lastTop opens fully (lastTop 600, top 350:
                    // offset -250 beats 200, so 0), a smaller rise returns to lastTop, and no rise
                    // at all closes. Fully open: dropping more than a quarter of panelHeight
                    // closes (over 300 at 1200), else back to lastTop. Any other state returns
                    // lastTop.
                    private int computeSettleTop() {
                        int top = lastTop;
                        int offset = panelView.getTop() - lastTop;

                        switch (state) {
                            case 32:
                            case 33:
                                if (offset < 0) {
                                    // 向上移动
                                    if (Math.abs(offset) > top / 3) {
                                        top = 0;
                                    }
                                } else {
                                    top = panelHeight;
                                }
                                break;
                            case 34:
                                if (offset > 0) {
                                    if (offset > panelHeight / 4) {
                                        top = panelHeight;
                                    }
                                }
                                break;
                            default:
                                // do nothing
                                break;
                        }

                        return top;
                    }

                    @Override
                    public void onViewPositionChanged(View changedView,
                                                      int left, int top, int dx,
                                                      int dy) {
                        invalidate();
                    }

                    @Override
                    public void onViewDragStateChanged(int newState) {
                        // Runs when dragging or settling ends. The resting top becomes lastTop and
                        // is sorted: top <= 0 is open (34), top >= panelHeight is closed (35),
                        // anything between is 33 unless the state is already 32 or 33. The
                        // listener fires only when the code changes.
                        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
                            // 记录上次settle的位置
                            lastTop = panelView.getTop();

                            // 判断panel的状态
                            if (panelView.getTop() <= 0) {
                                if (state != 34) {
                                    state = 34;
                                    if (listener != null) {
                                        listener.onPanelOpened(SearchingPanelLayout.this);
                                    }
                                }
                            } else if (panelView.getTop() >= panelHeight) {
                                if (state != 35) {
                                    state = 35;
                                    if (listener != null) {
                                        listener.onPanelClosed(SearchingPanelLayout.this);
                                    }
                                }
                            } else {
                                if (state != 32 && state != 33) {
                                    state = 33;
                                    if (listener != null) {
                                        listener.onPanelAnchored(SearchingPanelLayout.this);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each call moves the panel one step; posting another frame repeats it until the settle
        // ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Maps a state code to a target top: 35 closed, 34 open, 33 the anchor stop, 32 three quarters
     * down (900 at 1200); other codes do nothing. The state field is not set here; it follows when
     * the slide goes idle.
     */
    public void animateToState(int state) {

        switch (state) {
            case 35:
                panelTop = panelHeight;
                break;
            case 34:
                panelTop = 0;
                break;
            case 33:
                panelTop = getPartTop();
                break;
            case 32:
                panelTop = panelHeight * 3 / 4;
                break;

            default:
                return;
        }
        dragHelper.smoothSlideViewTo(panelView, 0, panelTop);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * get the anchor's top
     */
    private int getPartTop() {
        // Top that leaves the panel visible down to the anchor's bottom edge: the anchor's offset
        // below the panel top plus its height, subtracted from panelHeight, e.g. 100 + 80 at 1200
        // gives 1020.
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);

        int anchorTop = location[1];

        int[] panelLocation = new int[2];
        panelView.getLocationInWindow(panelLocation);
        int panelTop = panelLocation[1];
        int height = anchorTop - panelTop + anchorView.getMeasuredHeight();

        return panelHeight - height;
    }

    /**
     * Any top above the closed position counts, partly open included.
     */
    public boolean isPanelExpanded() {
        return panelView != null && panelView.getTop() < panelHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (dragHelper == null) {
            touchIntercepted = false;
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragHelper.cancel();
                touchIntercepted = false;
                return false;

            default:
                float x = event.getX();
                float y = event.getY();
                try {
                    // Touches inside the draw view are claimed at once, whatever the helper
                    // answers, so the rest of the gesture goes to onTouchEvent; the helper still
                    // sees this event to record where the drag began.
                    if (isTouchInside(x, y, drawView)) {
                        touchIntercepted = true;
                        // ViewDragHelper may throw here, the exception is caught below
                        dragHelper.shouldInterceptTouchEvent(event);
                        return touchIntercepted;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the draw view, or after a helper exception, the event goes on to the
                // children.
                dragHelper.cancel();
                touchIntercepted = false;
                break;
        }

        return touchIntercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a gesture claimed in onInterceptTouchEvent reaches the helper; returning true keeps
        // its later events coming here.
        if (touchIntercepted && dragHelper != null) {
            try {
                dragHelper.processTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * x and y are relative to this layout; adding this layout's window position puts them in the
     * same window coordinates as the view's bounds, edges counted as inside.
     */
    private boolean isTouchInside(float rawX, float rawY, View view) {

        int l = 0, t = 0, r = 0, b = 0;

        int[] viewLocation = new int[2];
        view.getLocationInWindow(viewLocation);

        l = viewLocation[0];
        t = viewLocation[1];
        r = l + view.getWidth();
        b = t + view.getHeight();

        // convert the touch point to window coordinates
        int[] layoutLocation = new int[2];
        SearchingPanelLayout.this.getLocationInWindow(layoutLocation);

        int x = (int) (layoutLocation[0] + rawX);
        int y = (int) (layoutLocation[1] + rawY);

        return x >= l && x <= r && y >= t && y <= b;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Visible children sit at the padded top-left plus their margins, ignoring gravity; only
        // the panel is shifted down by panelTop.
        for (int index = 0; index < getChildCount(); index++) {
            final View child = getChildAt(index);

            if (child.getVisibility() == GONE) {
                continue;
            }

            // set position to the top.
            LayoutParams lp = (FrameLayout.LayoutParams) child
                    .getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top;

            if (child == panelView) {
                top = getPaddingTop() + lp.topMargin + panelTop;
            } else {
                top = getPaddingTop() + lp.topMargin;
            }

            // Place child in the calculated position.
            child.layout(left, top, left + child.getMeasuredWidth(), top
                    + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so the ids are resolved here; an id with no
        // matching child leaves the field null.
        panelView = findViewById(panelId);
        anchorView = findViewById(anchorId);
        drawView = findViewById(drawViewId);
    }

    /**
     * Called when the idle state code changes; each call passes this layout, not the panel child.
     */
    public interface OnPanelChangeListener {

        void onPanelOpened(View panel);

        void onPanelAnchored(View panel);

        void onPanelClosed(View panel);
    }

    public void setonPanelChangeListener(OnPanelChangeListener listener) {
        this.listener = listener;
    }
}
