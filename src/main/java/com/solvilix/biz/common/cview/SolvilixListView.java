package com.solvilix.biz.common.cview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that also reports how far its content scrolled, in pixels, to an
 * OnScrollChangedListener: deltaY is positive when the content moves up (the user scrolls down)
 * and scrollY is the running total. The distance is worked out from the first visible row on each
 * scroll event, so it follows flings too. A listener given to setOnScrollListener still gets every
 * scroll event.
 */
public class SolvilixListView extends ListView {

    public interface OnScrollChangedListener {
        void onScrollChanged(View view, int scrollY, int deltaY);
    }

    private OnScrollListener outerScrollListener;
    private OnScrollChangedListener scrollChangedListener;

    private int lastPosition = -1;
    private int lastTop;
    private int lastHeight;
    private int scrollY;

    public SolvilixListView(Context context) {
        super(context);
        init();
    }

    public SolvilixListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SolvilixListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                trackScroll(firstVisibleItem);
                if (outerScrollListener != null) {
                    outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        outerScrollListener = l;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    private void trackScroll(int position) {
        View first = getChildAt(0);
        if (first == null) {
            return;
        }
        int top = first.getTop();
        int height = first.getHeight();
        if (lastPosition >= 0) {
            int delta;
            if (position == lastPosition) {
                delta = lastTop - top;
            } else if (position > lastPosition) {
                // The old first row left the top: it ended lastTop + lastHeight from the top.
                // Rows skipped in a jump count at the old first row's height.
                delta = lastTop + lastHeight + getDividerHeight() - top
                        + (position - lastPosition - 1) * (lastHeight + getDividerHeight());
            } else {
                // A row came back in above the old first row; skipped rows count at its height.
                delta = lastTop - (top + height + getDividerHeight())
                        - (lastPosition - position - 1) * (height + getDividerHeight());
            }
            if (delta != 0) {
                scrollY += delta;
                if (scrollChangedListener != null) {
                    scrollChangedListener.onScrollChanged(this, scrollY, delta);
                }
            }
        }
        lastPosition = position;
        lastTop = top;
        lastHeight = height;
    }
}
