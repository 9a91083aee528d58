/*
 * Vertical container whose first child (header) collapses as the layout scrolls itself between 0
 * and maxScrollY, so the second child (tabs) ends at the top and the third, a ViewPager, fills the
 * rest. onInterceptTouchEvent takes vertical drags that collapse or re-expand the header, and
 * onTouchEvent scrolls and flings the layout. dispatchTouchEvent and onTouchEvent hand a gesture
 * back and forth between the layout and the ScrollView or ListView found in the current pager
 * fragment. The touch methods share lastY, isDragging, isDispatched and isSticky, which scrollTo
 * sets. maxScrollY comes from onMeasure, so nothing scrolls before a measure pass.
 */
package com.solvilix.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 当 ListView 或 ScrollView 被嵌套在 StickyNavLayout 中时，
 * 对 ListView 和 ScrollView 的滑动兼容
 */
public class StickyNavLayout extends LinearLayout {

    private View header; // 可折叠布局
    private View tabs; // 固定布局
    /**
     * Refreshed from the current pager page on every dispatched event; null when nothing is found.
     */
    private View scrollableChild; // 父容器中可滑动的子控件，ListView 或 ScrollView
    private ViewPager viewPager; // 显示内容布局

    private int touchSlop; // 触发滚动的最小移动量
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private float lastX; // 记录初始 x 坐标（防止初次拦截事件的抖动）
    /**
     * Set on DOWN and moved forward on intercepted or handled moves, so onTouchEvent works with
     * per-step deltas.
     */
    private float lastY; // 记录初始 y 坐标
    /**
     * Recomputed in every scrollTo call: true exactly when getScrollY() equals maxScrollY.
     */
    private boolean isSticky = false; // header 是否已完全折叠
    private boolean isDragging = false; // 是否正在拖动
    /**
     * Set when a downward drag is taken back from the scrollable child. It is cleared only when
     * onTouchEvent collapses the header fully again, so the handoff happens once per collapse.
     */
    private boolean isDispatched = false; // 滑动事件分发标记

    /**
     * Stays 0 until onMeasure runs, and scrollTo pins the layout at 0 until then.
     */
    private int maxScrollY; // 可折叠布局的高度

    private ScrollerCompat scroller;
    private VelocityTracker velocityTracker;

    public StickyNavLayout(Context context) {
        super(context);
        init(context);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With exactly two children, getChildAt(2) is null and viewPager stays null, so
        // getCurrentScrollView does nothing. A third child that is not a ViewPager fails the cast.
        if (getChildCount() < 2) {
            throw new IllegalStateException("SlidingVerticalLayout not support childcount less than 2");
        }
        header = getChildAt(0);
        tabs = getChildAt(1);
        viewPager = (ViewPager) getChildAt(2);
    }

    private void init(Context context){
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = ScrollerCompat.create(context);
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's position through the clamped scrollTo, and
        // postInvalidate requests another frame until the fling ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 1.调用measureChildWithMargins()对header，tabs，viewpager进行测量
        // 2.measureSpec由LinearLayout提供，并带有自身逻辑
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are re-measured against the parent's full height instead of LinearLayout's
        // share, so together they can be taller than the layout and have room to scroll.
        if (header != null){
            measureChildWithMargins(header, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        int tabsHeight = 0;
        if (tabs != null){
            measureChildWithMargins(tabs, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tabs.getLayoutParams();
            tabsHeight = tabs.getMeasuredHeight() + layoutParams.topMargin;
        }
        if (viewPager != null){
            // heightUsed is the tabs' height, so the pager is measured for the parent height minus
            // the tabs. For example, a 1000 px parent and 120 px tabs leave 880 px, less the
            // pager's own margins.
            measureChildWithMargins(viewPager, widthMeasureSpec, 0, heightMeasureSpec, tabsHeight);
        }
        if (header != null && tabs != null){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tabs.getLayoutParams();
            // For example, a 300 px header and a 10 px tabs top margin give a scroll range of 310.
            maxScrollY = header.getMeasuredHeight() + layoutParams.topMargin;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every event so the target follows page changes in the pager.
        getCurrentScrollView();
        switch (MotionEventCompat.getActionMasked(ev)){
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 粗略计算 滑动意图
                float diffY = ev.getY() - lastY;
                // A downward move while the header is collapsed and the ScrollView is at its top
                // means the user wants to expand the header rather than scroll the child.
                if (scrollableChild != null && scrollableChild instanceof ScrollView){
                    if (scrollableChild.getScrollY() == 0 && isSticky && diffY > 0 && !isDispatched){
                        isDispatched = true; // 防止递归调用
                        // Restarts the gesture. The event is sent as CANCEL so children drop it,
                        // then a copy is sent as DOWN so onInterceptTouchEvent sees a fresh
                        // gesture and can take the drag. The copy is made after the action change,
                        // so it must be reset to DOWN, and it is recycled because this method owns
                        // it.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        MotionEvent vtev = MotionEvent.obtain(ev);
                        dispatchTouchEvent(ev);
                        vtev.setAction(MotionEvent.ACTION_DOWN);
                        boolean handled = dispatchTouchEvent(vtev);
                        vtev.recycle();
                        return handled;
                    }
                } else if (scrollableChild != null && scrollableChild instanceof ListView){
                    ListView listView = (ListView) scrollableChild;
                    // The child index used is the first visible adapter position. At position 0
                    // that is the top row, and a top equal to the top padding means the list is
                    // fully scrolled up.
                    View child = listView.getChildAt(listView.getFirstVisiblePosition());
                    boolean drag = child != null && child.getTop() == listView.getPaddingTop() && isSticky && diffY > 0;
                    if (!isDispatched && drag){
                        isDispatched = true;
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        MotionEvent vtev = MotionEvent.obtain(ev);
                        dispatchTouchEvent(ev);
                        vtev.setAction(MotionEvent.ACTION_DOWN);
                        boolean handled = dispatchTouchEvent(vtev);
                        vtev.recycle();
                        return handled;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 拦截滑动事件
        // 1.初次判断滑动意图
        // 2.拦截当前事件后，判断是要拖动sticky还是内容区域
        boolean intercepted = false;
        // Reads the raw action, so secondary-pointer actions fall to default and reach only super.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                getCurrentScrollView();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the first pointer is read, and the distance is measured from the DOWN point
                // until an interception moves lastY.
                float x = MotionEventCompat.getX(ev, 0);
                float y = MotionEventCompat.getY(ev, 0);
                float diffX = x - lastX;
                float diffY = y - lastY;
                // Moves within the slop on both axes return false at once and skip super.
                if (Math.abs(diffX) <= touchSlop && Math.abs(diffY) <= touchSlop){
                    return false;
                }
                // A horizontal-only move past the slop is never intercepted here and goes on to
                // super.
                if (Math.abs(diffY) > touchSlop){
                    isDragging = true;
                    // In this branch lastY stays at the DOWN point, so the first move onTouchEvent
                    // sees covers the whole distance since DOWN.
                    if (!isSticky && diffY < 0){
                        intercepted = true;
                    }else{
                        // Here the finger is moving down or the header is collapsed. The drag is
                        // taken only when the child is at its top and the move is downward, and
                        // any other kind of child is never intercepted.
                        if (scrollableChild != null && scrollableChild instanceof ScrollView){
                            if (scrollableChild.getScrollY() == 0 && diffY > 0){
                                // The intercepted move itself never reaches onTouchEvent, so it is
                                // tracked here to count toward the fling velocity.
                                ensureVelocityTracker();
                                velocityTracker.addMovement(ev);
                                intercepted = true;
                                lastY = y;
                            }
                        }else if (scrollableChild != null && scrollableChild instanceof ListView){
                            ListView listView = (ListView) scrollableChild;
                            if (listView.getChildCount() > 0){
                                if (listView.getFirstVisiblePosition() == 0){
                                    View child = listView.getChildAt(listView.getFirstVisiblePosition());
                                    // Reaching this point with a partly shown header means the
                                    // finger is moving down, so the header expands even if the
                                    // list isn't at its top.
                                    if (!isSticky || (child.getTop() == listView.getPaddingTop() && diffY > 0)) {
                                        ensureVelocityTracker();
                                        velocityTracker.addMovement(ev);
                                        intercepted = true;
                                        lastY = y;
                                    }
                                }
                            }else{
                                // An empty ListView can't scroll, so any vertical drag here is
                                // taken.
                                intercepted = true;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Also ends gestures handled by children, which never pass through onTouchEvent's
                // cleanup.
                isDragging = false;
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        // 未拦截时交给父类处理
        if (!intercepted) {
            intercepted = super.onInterceptTouchEvent(ev);
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 处理header和tabs区域的滑动事件
        boolean consume = true;
        // The tracker is created lazily because an earlier UP or CANCEL may have recycled it.
        ensureVelocityTracker();
        velocityTracker.addMovement(event);
        final int action = event.getAction();
        final float y = event.getY();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()){
                    scroller.abortAnimation();
                }
                lastY = y;
                // Returning true keeps this layout as the receiver for the rest of the gesture.
                return consume;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                // Covers gestures that began on this layout itself, where interception never set
                // isDragging.
                if (!isDragging && Math.abs(dy) > touchSlop){
                    isDragging = true;
                }
                // Content follows the finger: dy -20 (finger moving up) becomes scrollBy(0, 20),
                // which raises scrollY until scrollTo clamps it at maxScrollY.
                if (isDragging){
                    /**
                     * 1.当整个View处于初始状态时，正常向上滑动sticky
                     * 2.当header完全折叠后继续向上滑动时，后续的事件需要被分发到内容区域
                     */
                    scrollBy(0, (int)-dy);
                    // Once the header is fully collapsed and the finger still moves up, the event
                    // is re-sent as DOWN so a child under the finger can start its own gesture.
                    // Clearing isDispatched lets dispatchTouchEvent hand a later downward drag
                    // back to this layout.
                    if (getScrollY() == maxScrollY && dy < 0){
                        event.setAction(MotionEvent.ACTION_DOWN);
                        dispatchTouchEvent(event);
                        isDispatched = false;
                    }
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                isDragging = false;
                // Velocity is in pixels per second, capped at maxFlingVelocity. An upward flick
                // gives a negative value, so negating it flings toward maxScrollY; for example,
                // -3000 becomes fling(3000).
                velocityTracker.computeCurrentVelocity(1000,maxFlingVelocity);
                int velocityY = (int)velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minFlingVelocity){
                    fling(-velocityY);
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                recycleVelocityTracker();
                if (!scroller.isFinished()){
                    scroller.abortAnimation();
                }
                break;
            default:
                break;
        }
        // DOWN has already returned true, so only the other actions take the result from View's
        // own touch handling.
        consume = super.onTouchEvent(event);
        return consume;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll comes through here, including scrollBy and fling frames, and is clamped to
        // the range 0 to maxScrollY. For example, with maxScrollY 310, scrollTo(0, 400) becomes
        // 310 and sets isSticky.
        if (y < 0){
            y = 0;
        }
        if (y > maxScrollY){
            y = maxScrollY;
        }
        if (y != getScrollY()){
            super.scrollTo(x, y);
        }
        isSticky = getScrollY() == maxScrollY;
    }

    /**
     * 以指定速度进行惯性滚动
     */
    public void fling(int velocityY) {
        // Flings only vertically, from the current position and bounded by 0 and maxScrollY;
        // invalidate starts the computeScroll frames.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, maxScrollY);
        invalidate();
    }

    /**
     * 获取显示区域可被滑动的子控件
     */
    private void getCurrentScrollView() {
        // Without a pager, scrollableChild keeps its previous value.
        if (viewPager == null) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        PagerAdapter adapter = viewPager.getAdapter();
        // Cleared first; only FragmentPagerAdapter and FragmentStatePagerAdapter adapters are searched, and a page without a view leaves it
        // null.
        scrollableChild = null;
        if (adapter instanceof android.support.v4.app.FragmentPagerAdapter) {
            // instantiateItem returns the fragment for the current position. If its view is still
            // null, the ViewGroup check fails.
            Fragment fragment = (Fragment) ((android.support.v4.app.FragmentPagerAdapter) adapter).instantiateItem(viewPager, currentItem);
            View view = fragment.getView();
            if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
                // Lookup order is a ScrollView first, then an AbsListView, and failing both, the
                // root's first child.
                findScrollView(view);
                if (scrollableChild == null) {
                    findAbsListView(view);
                    if (scrollableChild == null) {
                        scrollableChild = ((ViewGroup) view).getChildAt(0);
                    }
                }
            }
        } else if (adapter instanceof android.support.v4.app.FragmentStatePagerAdapter) {
            Fragment fragment = (Fragment) ((FragmentStatePagerAdapter) adapter).instantiateItem(viewPager, currentItem);
            View view = fragment.getView();
            if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
                findScrollView(view);
                if (scrollableChild == null) {
                    findAbsListView(view);
                    if (scrollableChild == null) {
                        scrollableChild = ((ViewGroup) view).getChildAt(0);
                    }
                }
            }
        }
    }

    /**
     * Depth-first search. Once a match is stored, later ViewGroups are skipped, but a later
     * sibling that is itself a ScrollView still replaces it.
     */
    private void findScrollView(View view){
        if (view instanceof ScrollView){
            scrollableChild = view;
        }else if (view instanceof ViewGroup && scrollableChild == null){
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++){
                findScrollView(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Never stops early, so the last AbsListView in depth-first order wins. Any AbsListView type
     * matches, while onInterceptTouchEvent checks only for ListView.
     */
    private void findAbsListView(View view) {
        if (view instanceof AbsListView) {
            scrollableChild = view;
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                findAbsListView(viewGroup.getChildAt(i));
            }
        }
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Returns the tracker to its pool and clears the field so ensureVelocityTracker obtains a
     * fresh one.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
