/*
 * Snap-paging horizontal scroller. onMeasure derives the page width from the view's width and
 * passes it, with the side padding, to the GalleryLayout child. onLayout and onScrollChanged
 * rescale the cards by their distance from the middle, and a touch release or a fling picks a
 * target page for scrollToPage. A page maps to the scroll offset page * pageWidth: with the
 * gallery padded by (width - pageWidth) / 2, the centre of card i lies at width / 2 + i *
 * pageWidth, exactly the view's centre at that offset when the card's margins are even. A page
 * requested before measuring waits in pendingPage until the next layout.
 */
package com.solvilix.biz.group.cview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Pages through the cards of its GalleryLayout child one at a time. A page is three quarters of
 * the view's width, so the neighbouring cards show at the sides, drawn smaller the further they
 * are from the middle. A swipe moves one page; a slow drag settles on the nearest page. The
 * listener hears of every new page in the middle, whether a swipe or scrollToPage brought it.
 */
public class CoverFlowHorizontalView extends HorizontalScrollView {

    public interface OnPageChangedListener {
        void onPageChanged(int page);
    }

    /**
     * For example, a 400 px wide view has 300 px pages and 50 px of gallery padding on each side.
     */
    private static final float PAGE_FRACTION = 0.75f;
    /**
     * The scale of a card one page or more from the middle; the middle card is drawn at 1.
     */
    private static final float SIDE_SCALE = 0.85f;

    /**
     * Taken from the first child only if that child is a GalleryLayout; otherwise no scaling
     * happens and scrollToPage only stores its page.
     */
    private GalleryLayout gallery;
    private OnPageChangedListener listener;
    private int pageWidth;
    /**
     * The last page reported to the listener. It starts at 0, so resting on page 0 at first sends
     * nothing.
     */
    private int currentPage = 0;
    /**
     * -1 means that no page is waiting for layout.
     */
    private int pendingPage = -1;
    /**
     * Set when a fling picks its own page, so the touch release that follows does not also snap to
     * the nearest page.
     */
    private boolean flung;

    public CoverFlowHorizontalView(Context context) {
        super(context);
        init();
    }

    public CoverFlowHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoverFlowHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0 && getChildAt(0) instanceof GalleryLayout) {
            gallery = (GalleryLayout) getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width > 0) {
            // Recomputed on every measure with a non-zero width, so a resize changes the page
            // width too.
            pageWidth = (int) (width * PAGE_FRACTION);
            if (gallery != null) {
                gallery.setPageSize(pageWidth, (width - pageWidth) / 2);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Applies a page stored by scrollToPage by jumping without animation. The page is not
        // clamped here; scrollTo itself limits the offset to the scroll range.
        if (pendingPage >= 0 && pageWidth > 0) {
            int page = pendingPage;
            pendingPage = -1;
            scrollTo(page * pageWidth, 0);
        }
        // Cards need rescaling after layout as well as after scrolls, because their positions have
        // just changed.
        updateScales();
    }

    /**
     * Scrolls smoothly to the given page (0-based); before the first layout the page is kept and
     * shown once the view is laid out.
     */
    public void scrollToPage(int page) {
        if (page < 0) {
            page = 0;
        }
        // Before the first measure, without a gallery, or with no cards, the page is stored for
        // onLayout instead.
        if (pageWidth <= 0 || gallery == null || gallery.getChildCount() == 0) {
            pendingPage = page;
            return;
        }
        // Clamped to the last card: page 9 with 5 cards goes to page 4.
        page = Math.min(page, gallery.getChildCount() - 1);
        smoothScrollTo(page * pageWidth, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Cleared at the start of each gesture so that an earlier fling does not block this
            // gesture's snap.
            flung = false;
        }
        // On ACTION_UP with enough velocity the superclass calls fling during this call, which
        // sets flung before the check below.
        boolean handled = super.onTouchEvent(ev);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
            scrollToPage(nearestPage());
        }
        return handled;
    }

    @Override
    public void fling(int velocityX) {
        // A positive velocity moves toward higher offsets. The fling goes to the next page that
        // way unless the nearest page already lies past the current offset. For example, with 300
        // px pages at scroll 320 the nearest page is 1; since 300 <= 320, a positive velocity goes
        // to page 2, and a negative velocity stays on page 1.
        flung = true;
        int page = nearestPage();
        if (velocityX > 0 && page * pageWidth <= getScrollX()) {
            page++;
        } else if (velocityX < 0 && page * pageWidth >= getScrollX()) {
            page--;
        }
        // super.fling is not called, so the motion is a smooth scroll to the chosen page instead
        // of a free coast.
        scrollToPage(page);
    }

    private int nearestPage() {
        if (pageWidth <= 0) {
            return 0;
        }
        // Rounds the offset to whole pages: with 300 px pages, 449 gives 1 and 450 gives 2.
        return Math.round(getScrollX() / (float) pageWidth);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateScales();
        int page = nearestPage();
        if (gallery != null && gallery.getChildCount() > 0) {
            // Clamped to the last card's index before it is compared with currentPage.
            page = Math.min(page, gallery.getChildCount() - 1);
        }
        // The listener hears only of changes, however many scroll steps land on the same page.
        if (page != currentPage) {
            currentPage = page;
            if (listener != null) {
                listener.onPageChanged(page);
            }
        }
    }

    private void updateScales() {
        if (gallery == null || pageWidth <= 0) {
            return;
        }
        // The scroll offset plus half the width is the middle of the visible area, in the
        // gallery's coordinates.
        float center = getScrollX() + getWidth() / 2f;
        for (int i = 0; i < gallery.getChildCount(); i++) {
            View child = gallery.getChildAt(i);
            float childCenter = child.getLeft() + child.getWidth() / 2f;
            // The distance is measured in pages and capped at 1. With 300 px pages, a card 150 px
            // off-centre gets 0.5, so its scale is 1 - 0.15 * 0.5 = 0.925.
            float distance = Math.min(1f, Math.abs(childCenter - center) / pageWidth);
            float scale = 1f - (1f - SIDE_SCALE) * distance;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
