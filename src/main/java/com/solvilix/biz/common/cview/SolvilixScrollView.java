/*
 * Forwards each scroll-position change to one optional listener, passing this view as the source
 * along with the new and old horizontal and vertical scroll offsets.
 */
package com.solvilix.biz.common.cview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll change to its OnScrollChangedListener.
 */
public class SolvilixScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt);
    }

    /**
     * Only one listener is kept. Setting another replaces it, and setting null turns forwarding
     * off.
     */
    private OnScrollChangedListener onScrollChangedListener;

    public SolvilixScrollView(Context context) {
        super(context);
    }

    public SolvilixScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SolvilixScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // ScrollView's own handling runs before the listener is told. With no listener set, the
        // change goes no further.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
