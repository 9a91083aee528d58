/*
 * Extends ListView to share touches between list scrolling and the one SlideView row whose delete
 * view is revealed. It reads and writes static state on SlideView (the last expanded row and a
 * status: 2 expanded, 3 delete attempted, 0 shrunk). When a gesture ends on the delete view, it
 * asks the SlideViewRemoveListener to remove the row under the down point. Horizontal moves take
 * the normal dispatch so rows can slide; vertical moves go straight to onTouchEvent, and
 * onInterceptTouchEvent never intercepts. The listener must be set before any delete can finish.
 */
package com.solvilix.slideview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ListView;

public class ListViewCompat extends ListView {

    public interface SlideViewRemoveListener{
        public void removeItem(int position);
    }
    private Context mContext;
    private SlideViewRemoveListener mSlideViewRemoveListener;
    
    //判断是否是删除动作
    private boolean isDeleteAction = false;
    /**
     * Cleared on each DOWN; set when the gesture starts on the expanded row outside its delete
     * view, or when DOWN has just closed that row.
     */
    private boolean isSelf = false;
    /**
     * Down point in view coordinates; deltas are measured from it and pointToPosition uses it to
     * pick the row to remove.
     */
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    
    //触点值的范围
    private int xEventMax = 0;
    /**
     * Screen box of the expanded row without its delete view. For example, a row at screen (0,
     * 300) on a 1080 px screen with a 200x120 delete view gives x 0..880 and y 300..420.
     */
    private int xEventMin = 0;
    private int yEventMax = 0;
    private int yEventMin = 0;
    
    /**
     * Screen box of the delete view, stretched to the screen's right edge.
     */
    private int xDeleteMax = 0;
    private int xDeleteMin = 0;
    private int yDeleteMaX = 0;
    private int yDeleteMin = 0;
    /**
     * Makes the first vertical move of a gesture send a synthetic DOWN first; reset on UP.
     */
    private boolean isFirstTimeMove = true;
    /**
     * Copy of the gesture's DOWN; its raw coordinates drive every hit test, and the old copy is
     * recycled when a new DOWN arrives.
     */
    private MotionEvent verticalMotion = null;
    
	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        mContext = context;
	}
	
	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
	}

	public ListViewCompat(Context context) {
		super(context);
        mContext = context;
	}

    public void setSlideViewRemoveListener(SlideViewRemoveListener l) {
        mSlideViewRemoveListener = l;
    }


    public int getScreenWidth() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

        // 侧滑状态 2: 已展开, 3: 尝试删除, 0: 已收起
        if(SlideView.getmLastStatusOnSlideView() != null && SlideView.getCurrentSideStatus() == 2){
            // Both boxes are recomputed on every event while a row is expanded, since the row may
            // have moved on screen.
            int[] location1 = new int[2];
            SlideView.getmLastStatusOnSlideView().getLocationOnScreen(location1);
            xEventMin = location1[0];
            xEventMax = getScreenWidth() - SlideView.getmLastStatusOnSlideView().getDeleteView().getWidth();
            yEventMin = location1[1];
            yEventMax = location1[1] + SlideView.getmLastStatusOnSlideView().getDeleteView().getHeight();

            int[] location2 = new int[2];
            SlideView.getmLastStatusOnSlideView().getDeleteView().getLocationOnScreen(location2);
            xDeleteMin = location2[0];
            xDeleteMax = getScreenWidth();
            yDeleteMin = location2[1];
            yDeleteMaX = location2[1] + SlideView.getmLastStatusOnSlideView().getDeleteView().getHeight();
        }
		switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            lastX = ev.getX();
            lastY = ev.getY();
            if (verticalMotion != null) {
                verticalMotion.recycle();
            }
            // obtain copies the event, because the framework reuses ev once dispatch returns.
            verticalMotion = MotionEvent.obtain(ev);
            isDeleteAction = false;
            isSelf = false;
            if(SlideView.getmLastStatusOnSlideView() != null && SlideView.getCurrentSideStatus() == 2){
                // A DOWN in the row's horizontal band but above or below it closes the row.
                // Returning false on DOWN means the rest of this gesture is not sent to the list.
                if(verticalMotion.getRawX()>= xEventMin && verticalMotion.getRawX() <=xEventMax && (verticalMotion.getRawY()<=yEventMin || verticalMotion.getRawY()>=yEventMax)){
                    SlideView.getmLastStatusOnSlideView().shrink();
                    SlideView.setmLastStatusOnSlideView(null);
                    SlideView.setCurrentSideStatus(0);
                    isSelf = true;
                    return false;
                }
            }
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            int deltaX = (int) Math.abs(ev.getX() - lastX);
            int deltaY = (int) Math.abs(ev.getY() - lastY);

            // Once a delete attempt has begun, further moves pass through unchanged.
            if(isDeleteAction){
                return super.dispatchTouchEvent(ev);
            }
            if(SlideView.getmLastStatusOnSlideView() != null && SlideView.getCurrentSideStatus() == 2){
                if(verticalMotion.getRawX()>= xEventMin && verticalMotion.getRawX() <=xEventMax
                        && verticalMotion.getRawY()>=yEventMin && verticalMotion.getRawY()<=yEventMax
                        ){
                    isSelf = true;
                    return super.dispatchTouchEvent(ev);
                }
                if(SlideView.getmLastStatusOnSlideView() != null && SlideView.getCurrentSideStatus() == 2) {
                    // A gesture that began in the delete box marks status 3, then falls through to
                    // the normal dispatch.
                    if(verticalMotion.getRawX()>= xDeleteMin && verticalMotion.getRawX() <=xDeleteMax
                            && verticalMotion.getRawY()>=yDeleteMin && verticalMotion.getRawY()<=yDeleteMaX){
                        SlideView.setCurrentSideStatus(3);
                        isDeleteAction = true;
                        break;
                    }
                    // A move that began anywhere else shrinks the row; the status stays 2 and the
                    // row stays recorded.
                    SlideView.getmLastStatusOnSlideView().shrink();
                    return false;
                }
            }

            // Horizontal or axis-aligned moves go to the normal dispatch; deltaX 30 with deltaY 10
            // breaks here, while deltaX 5 with deltaY 20 scrolls the list.
            if (deltaX > deltaY || deltaX==0 || deltaY ==0) {
                break;
            }

            if(isFirstTimeMove){
                isFirstTimeMove = false;
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                        verticalMotion.getX(), verticalMotion.getY(), 0);
                // The original DOWN may have been taken by a child, so the list's own onTouchEvent
                // first gets one at the saved down point; this move itself is not passed on.
                boolean handled = this.onTouchEvent(event);
                event.recycle();
                return handled;
            }
            return this.onTouchEvent(ev);
        }
        case MotionEvent.ACTION_UP: {
            isFirstTimeMove = true;
            // A gesture that began on the row and ended at or to the right of its start shrinks
            // the row and sets status 0.
            if(isSelf && ev.getX() - lastX >= 0){
                SlideView.getmLastStatusOnSlideView().shrink();
                SlideView.setCurrentSideStatus(0);
                isDeleteAction =false;
                return false;
            }
            if(isSelf){
                isSelf =false;
                return super.dispatchTouchEvent(ev);
            }
            if(SlideView.getmLastStatusOnSlideView() != null && SlideView.getCurrentSideStatus() == 2){
                if(verticalMotion.getRawX()>= xDeleteMin && verticalMotion.getRawX() <=xDeleteMax
                        && verticalMotion.getRawY()>=yDeleteMin && verticalMotion.getRawY()<=yDeleteMaX){
                    SlideView.getmLastStatusOnSlideView().shrink();
                    // Reached by a tap in the delete box with no move; pointToPosition returns
                    // INVALID_POSITION when no row lies under the down point.
                    int position = pointToPosition((int)lastX, (int)lastY);
                    mSlideViewRemoveListener.removeItem(position);
                    SlideView.setCurrentSideStatus(0);
                    isDeleteAction =false;
                    break;
                }
            }
            int deltaX = (int)Math.abs(ev.getX()-lastX);
            int deltaY = (int)Math.abs(ev.getY()-lastY);

            // After a delete attempt, a leftward drag of more than 10 px returns to the expanded
            // state. A mostly vertical drift (over 12 px down or up, under 5 px across) cancels
            // it. Anything else removes the row, so down at x 900 and up at x 898 deletes.
            if(isDeleteAction && (lastX-ev.getX() > 10)){
                isDeleteAction =false;
                SlideView.setCurrentSideStatus(2);
                return super.dispatchTouchEvent(ev);
            }else if(isDeleteAction && deltaY>12 && deltaX<5){
                isDeleteAction =false;
                SlideView.getmLastStatusOnSlideView().shrink();
                SlideView.setCurrentSideStatus(0);
                return super.dispatchTouchEvent(ev);
            }else if(isDeleteAction){
                int position = pointToPosition((int)lastX, (int)lastY);
                SlideView.getmLastStatusOnSlideView().shrink();
                mSlideViewRemoveListener.removeItem(position);
                clearChildFocus(getFocusedChild());
                isDeleteAction =false;
                SlideView.setCurrentSideStatus(0);
                return true;
            }else{
                isDeleteAction = false;
                // With no delete attempt, a leftward swipe of more than 10 px passes through;
                // otherwise an expanded row is shrunk and forgotten.
                if (SlideView.getCurrentSideStatus() == 2 && (lastX-ev.getX() > 10)) {
                    return super.dispatchTouchEvent(ev);
                }
                if (SlideView.getmLastStatusOnSlideView() != null
                        && SlideView.getCurrentSideStatus() == 2) {
                    SlideView.getmLastStatusOnSlideView().shrink();
                    SlideView.setmLastStatusOnSlideView(null);
                    SlideView.setCurrentSideStatus(0);
                    return false;
                }
            }

            if(deltaX == 0 && deltaY==0 ){
                // A tap with no movement sends the list a synthetic DOWN and UP pair, so its own
                // tap handling sees a complete gesture even if a child took the original DOWN.
                MotionEvent eventDown = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                        verticalMotion.getX(), verticalMotion.getY(), 0);
                this.onTouchEvent(eventDown);
                eventDown.recycle();
                MotionEvent eventUp = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                        ev.getX(), ev.getY(), 0);
                boolean handled = this.onTouchEvent(eventUp);
                eventUp.recycle();
                return handled;
            }
            if  ( deltaX <=deltaY){
                // A mostly vertical UP ends the list's own scroll; a horizontal one falls to the
                // normal dispatch.
                return  this.onTouchEvent(ev);
            }
            break;
        }
    }
    return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    // Children always receive events through the normal dispatch; the list scrolls only
	    // through the direct onTouchEvent calls above.
	    return false;
	}
}
