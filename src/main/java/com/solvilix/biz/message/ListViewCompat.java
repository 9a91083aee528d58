/*
 * A ListView that routes touches itself to support rows with a slide-out delete view, using state
 * shared through SlideStatusHolder: the last slid row view and a numeric status.
 * dispatchTouchEvent records the press and judges later events by that press against screen-space
 * bounds of the open row and its delete view, refreshed on each event while the status is 2.
 * Depending on the case it collapses the row, reports a removal through OnSlideRemoveListener,
 * passes the event to normal dispatch, or sends it straight to onTouchEvent so vertical drags
 * scroll the list.
 */
package com.solvilix.biz.message;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ListView;

public class ListViewCompat extends ListView {

    private boolean allowScrollIntercept; //纵向滑动时是否需要先补发一个down事件

    private int deleteAreaLeft = 0; //已打开item中删除按钮左侧区域的右边界
    private int deleteAreaRight = 0; //删除按钮区域的右边界（屏幕宽度）
    private int deleteBottom = 0; //删除按钮画面的下边界
    private int deleteLeft = 0; //删除按钮画面的左边界
    private int deleteTop = 0; //删除按钮画面的上边界
    private float downX = 0; //记录用户down操作时的X点位
    private float downY = 0; //记录用户down操作时的Y点位
    private boolean isSwiping; //当前是否处于swip删除的操作中
    private boolean isTouchingOpenItem; //当前触摸是否在处理已打开删除view的item
    private int itemBottom = 0; //正在被操作的item的下边
    private int itemLeft = 0; //正在被操作的item的左边
    private int itemTop = 0; //正在被操作的item的上边

    /**
     * A private copy from MotionEvent.obtain, since the incoming event may be reused after
     * dispatch; the previous copy is recycled at each new press.
     */
    private MotionEvent lastEvent = null; //记录用户down操作时的事件

    private OnSlideRemoveListener removeListener;

    private Context context;

    public ListViewCompat(Context context) {
        super(context);
        this.isSwiping = false;
        this.isTouchingOpenItem = false;
        this.allowScrollIntercept = true;
        this.context = context;
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.isSwiping = false;
        this.isTouchingOpenItem = false;
        this.allowScrollIntercept = true;
        this.context = context;
    }

    public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.isSwiping = false;
        this.isTouchingOpenItem = false;
        this.allowScrollIntercept = true;
        this.context = context;
    }

    /**
     * Must be set before any removal gesture, because onSlideRemove is called without a null
     * check.
     */
    public void setSlideViewRemoveListener(OnSlideRemoveListener listener) {
        this.removeListener = listener;
    }

    //获得屏幕宽度
    public int getScreenWidth() {
        // Uses the full display width, not the list's width, so the delete-area bounds assume the
        // list spans the screen.
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;

        if (SlideStatusHolder.getmLastStatusOnSlideView() != null && SlideStatusHolder.getCurrentSideStatus() == 2) {
            int[] itemPos = new int[2];
            SlideStatusHolder.getmLastStatusOnSlideView().getLocationOnScreen(itemPos);
            this.itemLeft = itemPos[0];
            // On a 1080 px wide screen with a 200 px wide delete view, deleteAreaLeft is 880, so
            // presses between itemLeft and 880 fall on the row body. The row's bottom is taken
            // from the delete view's height, not the row's.
            this.deleteAreaLeft = getScreenWidth() - SlideStatusHolder.getmLastStatusOnSlideView().getDeleteView().getWidth();
            this.itemTop = itemPos[1];
            this.itemBottom = itemPos[1] + SlideStatusHolder.getmLastStatusOnSlideView().getDeleteView().getHeight();
            int[] deleteViewPos = new int[2];
            SlideStatusHolder.getmLastStatusOnSlideView().getDeleteView().getLocationOnScreen(deleteViewPos);
            this.deleteLeft = deleteViewPos[0];
            this.deleteAreaRight = getScreenWidth();
            this.deleteTop = deleteViewPos[1];
            this.deleteBottom = deleteViewPos[1] + SlideStatusHolder.getmLastStatusOnSlideView().getDeleteView().getHeight();
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            this.downX = event.getX();
            this.downY = event.getY();
            if (this.lastEvent != null) {
                this.lastEvent.recycle();
            }
            this.lastEvent = MotionEvent.obtain(event);
            this.isSwiping = false;
            this.isTouchingOpenItem = false;
            //点击删除的item之外的区域，执行收回删除view
            if (SlideStatusHolder.getmLastStatusOnSlideView() != null && SlideStatusHolder.getCurrentSideStatus() == 2) {
                // A press inside the row body's horizontal range but at or beyond the open row's
                // top or bottom edge collapses the open row, clears the shared state and returns
                // false without passing the press on.
                if (this.lastEvent.getRawX() >= this.itemLeft
                        && this.lastEvent.getRawX() <= this.deleteAreaLeft
                        && (this.lastEvent.getRawY() <= this.itemTop || this.lastEvent.getRawY() >= this.itemBottom)) {
                    SlideStatusHolder.getmLastStatusOnSlideView().shrink();
                    SlideStatusHolder.setmLastStatusOnSlideView(null);
                    SlideStatusHolder.setCurrentSideStatus(0);
                    this.isTouchingOpenItem = true;
                    // handled is still false here; returning false for a press means the parent
                    // does not send the rest of this gesture to the list.
                    return handled;
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            int moveDx = (int) Math.abs(event.getX() - this.downX);
            int moveDy = (int) Math.abs(event.getY() - this.downY);
            if (this.isSwiping) { // 当前状态为删除状态
                return super.dispatchTouchEvent(event);
            }

            //判断是否点击已打开的item区域
            if (SlideStatusHolder.getmLastStatusOnSlideView() != null && SlideStatusHolder.getCurrentSideStatus() == 2) {
                if (this.lastEvent.getRawX() >= this.itemLeft
                        && this.lastEvent.getRawX() <= this.deleteAreaLeft
                        && this.lastEvent.getRawY() >= this.itemTop
                        && this.lastEvent.getRawY() <= this.itemBottom) {
                    this.isTouchingOpenItem = true;
                    return super.dispatchTouchEvent(event);
                }
            }
            if (SlideStatusHolder.getmLastStatusOnSlideView() != null && SlideStatusHolder.getCurrentSideStatus() == 2) {
                //在“删除”区域
                if (this.lastEvent.getRawX() >= this.deleteLeft
                        && this.lastEvent.getRawX() <= this.deleteAreaRight
                        && this.lastEvent.getRawY() >= this.deleteTop
                        && this.lastEvent.getRawY() <= this.deleteBottom) {
                    // A press inside the delete view starts a drag: status becomes 3 and isSwiping
                    // is set, so the remaining moves take the early pass-through above.
                    SlideStatusHolder.setCurrentSideStatus(3);
                    this.isSwiping = true;
                    break;
                } else {
                    //点击删除的item之外的区域执行收回删除view
                    SlideStatusHolder.getmLastStatusOnSlideView().shrink();
                    return handled;
                }
            }
            // Vertical means dx no larger than dy with both nonzero, for example dx 3 and dy 20.
            // On the first such move a DOWN at the press point is replayed into onTouchEvent so
            // the list's own scrolling starts there, and the current move is not dispatched.
            // allowScrollIntercept then stays false until the finger lifts.
            if (moveDx <= moveDy && moveDx != 0 && moveDy != 0 && this.allowScrollIntercept) {
                this.allowScrollIntercept = false;
                return replay(MotionEvent.ACTION_DOWN, this.lastEvent.getX(), this.lastEvent.getY());
            }
            // Later vertical moves go to onTouchEvent directly, bypassing the children; a move
            // with a zero component falls through to normal dispatch.
            if (moveDx <= moveDy && moveDx != 0 && moveDy != 0) {
                return this.onTouchEvent(event);
            }
            break;
        case MotionEvent.ACTION_UP:
            // Reset on every lift so the next gesture can replay its DOWN again.
            this.allowScrollIntercept = true;
            // A lift at or right of the press point collapses the row and ends the gesture without
            // dispatching the lift; a leftward lift is passed on instead.
            if (this.isTouchingOpenItem && event.getX() - this.downX >= 0.0F) {
                SlideStatusHolder.getmLastStatusOnSlideView().shrink();
                SlideStatusHolder.setCurrentSideStatus(0);
                this.isSwiping = false;
                return handled;
            } else if (this.isTouchingOpenItem) {
                this.isTouchingOpenItem = false;
                return super.dispatchTouchEvent(event);
            } else {
                //点击“删除”区域，删除item
                if (SlideStatusHolder.getmLastStatusOnSlideView() != null && SlideStatusHolder.getCurrentSideStatus() == 2) {
                    if (this.lastEvent.getRawX() >= this.deleteLeft
                            && this.lastEvent.getRawX() <=
                            this.deleteAreaRight
                            && this.lastEvent.getRawY() >=
                            this.deleteTop
                            && this.lastEvent.getRawY() <=
                            this.deleteBottom) {
                        SlideStatusHolder.getmLastStatusOnSlideView().shrink();
                        int position = this.pointToPosition((int) this.downX, (int) this.downY);
                        this.removeListener.onSlideRemove(position);
                        SlideStatusHolder.setCurrentSideStatus(0);
                        this.isSwiping = false;
                        break;
                    }
                }

                int upDx = (int) Math.abs(event.getX() - this.downX);
                int upDy = (int) Math.abs(event.getY() - this.downY);
                //判断是否删除
                if (this.isSwiping) {
                    if (this.downX - event.getX() > 10.0F) {//显示删除view
                        this.isSwiping = false;
                        SlideStatusHolder.setCurrentSideStatus(2);
                        return super.dispatchTouchEvent(event);
                    } else {
                        if (upDy > 12 && upDx < 5) {//执行收回效果
                            this.isSwiping = false;
                            SlideStatusHolder.getmLastStatusOnSlideView().shrink();
                            SlideStatusHolder.setCurrentSideStatus(0);
                            return super.dispatchTouchEvent(event);
                        } else {
                            if (this.isSwiping) {
                                int swipePosition = this.pointToPosition((int) this.downX, (int) this.downY);
                                SlideStatusHolder.getmLastStatusOnSlideView().shrink();
                                this.removeListener.onSlideRemove(swipePosition);
                                this.clearChildFocus(this.getFocusedChild());
                                this.isSwiping = false;
                                SlideStatusHolder.setCurrentSideStatus(0);
                                return true;
                            }
                        }
                    }
                }

                this.isSwiping = false;
                // A leftward lift of more than 10 px while a row is open is passed on untouched.
                if (SlideStatusHolder.getCurrentSideStatus() == 2) {
                    if (this.downX - event.getX() > 10.0F) {
                        return super.dispatchTouchEvent(event);
                    }
                }

                //点击item之外收回上一个删除view
                if (SlideStatusHolder.getmLastStatusOnSlideView() != null && SlideStatusHolder.getCurrentSideStatus() == 2) {
                    SlideStatusHolder.getmLastStatusOnSlideView().shrink();
                    SlideStatusHolder.setmLastStatusOnSlideView(null);
                    SlideStatusHolder.setCurrentSideStatus(0);
                    return handled;
                }

                // For a tap with no movement, both the DOWN and the UP are replayed into
                // onTouchEvent; the result for the UP is returned and children never see the lift.
                if (upDx == 0 && upDy == 0) {
                    replay(MotionEvent.ACTION_DOWN, this.lastEvent.getX(), this.lastEvent.getY());
                    return replay(MotionEvent.ACTION_UP, event.getX(), event.getY());
                } else {
                    // Vertical lifts go to onTouchEvent to finish the scroll; horizontal ones fall
                    // through to normal dispatch.
                    if (upDx <= upDy) {
                        return this.onTouchEvent(event);
                    }
                }
            }
            break;
        default:
            break;
        }

        handled = super.dispatchTouchEvent(event);
        return handled;
    }

    /**
     * Always false, so the list never takes events from its children by interception; its
     * scrolling is driven from dispatchTouchEvent instead.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            default:
                return false;
        }
    }

    /**
     * Called with the position under the press point when a row's removal is triggered.
     */
    public interface OnSlideRemoveListener {
        void onSlideRemove(int position);
    }

    /** Feeds a synthetic event to onTouchEvent and recycles it. */
    private boolean replay(int action, float x, float y) {
        // Down time and event time are both the current uptime, and meta state is 0.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        boolean handled = this.onTouchEvent(e);
        e.recycle();
        return handled;
    }
}
