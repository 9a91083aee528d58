/*
 * Collapses a header above a ViewPager by scrolling this whole layout vertically between 0 and
 * slidingDistance, then hands vertical drags back to the current page. Touches pass through
 * dispatchTouchEvent, which locates each page's scrolling view once and feeds a gesture detector.
 * The detector's listener decides once per gesture whether it is horizontal or vertical and moves
 * the layout, while onInterceptTouchEvent takes vertical moves from children. Scroll listeners on
 * the pages keep canScroll per page, which controls whether the header can be dragged back down
 * once it is fully collapsed.
 */
package com.solvilix.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class SlidingVerticalLayout extends LinearLayout {

	/**
	 * Lets a caller say whether a page whose scroller is an AbsListView sits at its top; list
	 * pages use this instead of getScrollY.
	 */
	public interface Config{
		public boolean getCanSlidingVertical();
	}

	private Config mConfigLintener;

  public void setConfigListener(Config listener) {
    mConfigLintener = listener;
  }

	private ScrollerCompat mScroller;
	private GestureDetectorCompat mGestureDetectorCompat;
	private VerticalGestureListener mGestureListener;

	private float mDownX, mDownY;
	private float mLastMotionX, mLastMotionY;
	/**
	 * Largest allowed scrollY, set in onMeasure; at this value the header is fully hidden.
	 */
	private int slidingDistance = 0;
	private View scroller;
	private ViewPager mViewPager;
	private final int DEFAULT_COUNT = 3;
	private int currentIndex;
	/**
	 * One flag per page, true when that page's content is at its top so the header may be pulled
	 * down again; resized to the adapter count on first touch.
	 */
	private boolean[] canScroll = new boolean[DEFAULT_COUNT];
	private boolean childScrollerState;

	private boolean hasbeenInit = false;
	private List<View> scrollers = new ArrayList<View>();

	public SlidingVerticalLayout(Context context) {
		super(context);
		init(context);
	}

  public SlidingVerticalLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public void setViewPager(ViewPager viewPager){
    mViewPager = viewPager;
  }

  private void init(Context ctx) {
    mScroller = ScrollerCompat.create(ctx);
    mGestureListener = new VerticalGestureListener();
    mGestureDetectorCompat = new GestureDetectorCompat(ctx, mGestureListener);
  }

  /**
   * Requires a FragmentStatePagerAdapter. For each page it picks a ScrollView, else an
   * AbsListView, else the page's first child, and adds null for pages without a view or children,
   * so scrollers.get(pos) lines up with getCurrentItem.
   */
  private void initViewPagerScroller() {
    scrollers.clear();
    if (mViewPager != null && mViewPager.getAdapter() != null) {
      FragmentStatePagerAdapter mAdapter = (FragmentStatePagerAdapter) mViewPager.getAdapter();
      canScroll = new boolean[mAdapter.getCount()];
      for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
        Fragment fragment = (Fragment) mAdapter.instantiateItem(mViewPager, i);
        View target = fragment.getView();
        ViewGroup viewGroup = (ViewGroup) target;
        if (viewGroup != null && viewGroup.getChildCount() > 0) {
          View oChild = viewGroup.getChildAt(0);
          scroller = null;
          findScroller(oChild);
          if (scroller == null) {
            findListView(oChild);
            if (scroller == null) scroller = viewGroup.getChildAt(0);
          }
          scrollers.add(scroller);
          // The listener fires on any scroll in the view tree, so it re-reads the current page
          // rather than page i.
          scrollers.get(i).getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override public void onScrollChanged() {
              int pos = mViewPager.getCurrentItem();
              if (scrollers.get(pos) == null) return;
              if (scrollers.get(pos) instanceof AbsListView) {
                if (mConfigLintener != null) {
                  canScroll[pos] = mConfigLintener.getCanSlidingVertical();
                }
              } else {
                System.out.println(pos + "  " + scrollers.get(pos).getScrollY());
                // Non-list pages count as at their top only at scrollY 0.
                if (scrollers.get(pos).getScrollY() == 0) {
                  canScroll[pos] = true;
                } else {
                  canScroll[pos] = false;
                }
              }
            }
          });
        } else {
          scrollers.add(null);
        }
      }
    }
  }

  /**
   * Depth-first; it stops descending once a ScrollView is found, so the first one in child order
   * wins.
   */
  private void findScroller(View target) {
    if (target instanceof ScrollView) {
      scroller = target;
    } else if (target instanceof ViewGroup && scroller == null) {
      ViewGroup viewGroup = (ViewGroup) target;
      for (int i = 0; i < viewGroup.getChildCount(); i++) {
        findScroller(viewGroup.getChildAt(i));
      }
    }
  }

  /**
   * Unlike findScroller it keeps searching, so the last AbsListView in child order ends up in
   * scroller.
   */
  private void findListView(View target) {
    if (target instanceof AbsListView) {
      scroller = target;
    } else if (target instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) target;
      for (int i = 0; i < viewGroup.getChildCount(); i++) {
        findListView(viewGroup.getChildAt(i));
      }
    }
  }

  /**
   * Drives flings started in onFling, applying one scroller step per frame until it finishes.
   */
  @Override public void computeScroll() {
    if (mScroller.computeScrollOffset()) {
      scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
      postInvalidate();
    }
  }

  /**
   * Children before the last two count by height plus top margin, and the second-to-last counts
   * only by its top margin; with a 200px header and a strip with topMargin 10, slidingDistance is
   * 210.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int childCount = getChildCount();
    if (childCount < 2) {
      throw new IllegalStateException("SlidingVerticalLayout not support childcount less than 2");
    }
    int totalHeight = 0;
    int totalHeightBlow = 0;
    int tabstripMarginBottom = 0;
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      LayoutParams params = (LayoutParams) child.getLayoutParams();
      if (i == getChildCount() - 2) {
        totalHeightBlow = totalHeightBlow + params.topMargin;
        tabstripMarginBottom = params.topMargin;
      } else if (i == getChildCount() - 1 && child instanceof ViewPager) {
        System.out.println(totalHeight + "  " + totalHeightBlow + "  " + child.getMeasuredHeight());
        // When the pager and header fit inside this layout, the pager is enlarged by the
        // collapsible height so it fills the space once the header is scrolled away.
        if (totalHeight + totalHeightBlow + child.getMeasuredHeight() < getMeasuredHeight()) {
          params.height = child.getMeasuredHeight() + totalHeight
              + totalHeightBlow - tabstripMarginBottom;
          child.setLayoutParams(params);
          System.out.println("viewpager:" + params.height + "  " + getMeasuredHeight());
          child.requestLayout();
        }
      } else {
        totalHeight += child.getMeasuredHeight();
        totalHeightBlow = totalHeightBlow + params.topMargin;
      }
    }
    slidingDistance = totalHeight + totalHeightBlow;
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override public boolean dispatchTouchEvent(MotionEvent event) {
    if (mViewPager == null) return super.dispatchTouchEvent(event);
    // Page views exist only after the adapter has created them, so scroller lookup waits for the
    // first touch and runs once.
    if (!hasbeenInit) {
      initViewPagerScroller();
      hasbeenInit = true;
    }
    currentIndex = mViewPager.getCurrentItem();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // A new touch stops a running fling so the finger takes over at the current position.
        if (!mScroller.isFinished()) mScroller.abortAnimation();
        mDownY = event.getY();
        mDownX = event.getX();
        break;
      case MotionEvent.ACTION_MOVE:
        if (mViewPager != null) {
          // Snapshot of whether the current page is at its top, used by onScroll for this move.
          childScrollerState = canScroll[currentIndex];
        } else {
          childScrollerState = false;
        }
        break;
      default:
        break;
    }

    mGestureDetectorCompat.onTouchEvent(event);
    // Reset after every gesture so the next onScroll decides the direction again.
    if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
      mDownY = 0;
      canSlidingHorizontal = true;
      flag = false;
    }
    return super.dispatchTouchEvent(event);
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent event) {
    boolean yes = false;
    switch (event.getAction()) {
      case MotionEvent.ACTION_MOVE:
        float deltaY = event.getY() - mLastMotionY;
        deltaY = Math.abs(deltaY);
        float deltaX = event.getX() - mLastMotionX;
        deltaX = Math.abs(deltaX);
        // Ignores moves under 5px from the last recorded point.
        if (deltaY < 5 && deltaX < 5) break;
        if (canSlidingHorizontal) break;
        // Once the header is fully collapsed, moves go to the child, which lets the page scroll
        // its own content.
        if (getScrollY() == slidingDistance) break;
        if (!canSlidingHorizontal) yes = true;
        break;
      default:
        break;
    }
    return yes;
	}

	/**
	 * Consumes every event so that, after interception, the rest of the gesture still reaches the
	 * detector through dispatchTouchEvent.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	private boolean canSlidingHorizontal = true;
	private int deltaY = 0;
	private boolean flag = false;
	private class VerticalGestureListener extends GestureDetector.SimpleOnGestureListener{

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

			float moveDeltaY = Math.abs(e2.getY() - mDownY);
			float moveDeltaX = Math.abs(e2.getX() - mDownX);
			if (!flag) {
				// Decided once per gesture: with the down point at (100,100) and the first scroll
				// at (108,130), 8 + 10 < 30, so the gesture is vertical.
				canSlidingHorizontal = 10.0f + moveDeltaX >= moveDeltaY;
				flag = true;
			}

			// deltaY is positive when the finger moves up, which increases scrollY and hides more
			// of the header.
			if (mLastMotionY != 0) {
				//当点击位置改变时,滑动scrollby的距离
				deltaY = (int) (mLastMotionY - e2.getY());
			}
			mLastMotionY = e2.getY();
			// When fully collapsed, only a downward drag (deltaY <= 0) on a page at its top may
			// move the layout; otherwise any vertical drag does.
			if (!canSlidingHorizontal && (getScrollY() != slidingDistance || deltaY <= 0)
					&& (childScrollerState || getScrollY() != slidingDistance)) {

				//初始状态
				if(getScrollY() == 0){
					// At scrollY 0 only upward drags apply, so the header cannot be pulled past
					// its top.
					if (deltaY > 0) {
						scrollBy(0, deltaY);
					}
				}else if(getScrollY() < 0){
					scrollTo(0, 0);
				}else if (getScrollY() > 0 && getScrollY() <= slidingDistance ) {
					// Clamps the result to 0..slidingDistance; with scrollY 200, deltaY 30 and a
					// distance of 210 it snaps to 210.
					if (getScrollY() + deltaY < 0) {
						scrollTo(0, 0);
					}
					//底部
					else if(getScrollY() + deltaY > slidingDistance){
						scrollTo(0,slidingDistance);
					}
					//中部:全部或部分显示header
					else{
						scrollBy(0, deltaY);
					}
				}else if (getScrollY() > slidingDistance) {
					scrollTo(0, slidingDistance);
				}
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (getScrollY() != slidingDistance && !canSlidingHorizontal) {
				// Flings in the finger's direction with minY 0 and maxY slidingDistance;
				// computeScroll then animates it.
				mScroller.fling(getScrollX(), getScrollY(), 0, (int) (-velocityY), 0, 0, 0, slidingDistance);
				invalidate();
			}
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Seeds the last point so onScroll and onInterceptTouchEvent measure from the
			// touch-down position.
			mLastMotionY = e.getY();
			mLastMotionX = e.getX();
			return super.onDown(e);
		}
	}
}
