/*
 * Builds a touch listener for a TextView that makes its ClickableSpans respond to taps and sends
 * taps outside any span to a callback. Each down or up event is mapped to a character offset in
 * the text layout. A span at that offset is clicked on up and the event is consumed; otherwise an
 * up event goes to the OnSpanClickListener when one is given.
 */
package com.solvilix.biz.studyroom.common.tag;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SpanTouchListeners {
    public static View.OnTouchListener createTouchListener(final OnSpanClickListener listener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean intercept = false;
                // The listener must be attached to a TextView; any other view fails this cast.
                TextView widget = (TextView) view;
                CharSequence charSequence = widget.getText();
                Spannable buffer = Spannable.Factory.getInstance().newSpannable(charSequence);
                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP ||
                        action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Touch coordinates are moved into layout space by removing padding and adding
                    // scroll. Example: a touch at x 50 with 10 px of left padding and no scroll
                    // gives 40.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    if (link.length != 0) {
                        // A down on a span is consumed without clicking, so the click fires once,
                        // on the matching up.
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        }
                        intercept = true;
                    }
                }

                // 未点中任何 Span 时交给 listener 处理
                if (!intercept && listener != null && action == MotionEvent.ACTION_UP) {
                    listener.onSpanClick(view);
                    intercept = true;
                }

                // Returns false for move and cancel events, and for a down outside any span.
                return intercept;
            }
        };
    }

    public interface OnSpanClickListener {
        void onSpanClick(View view);
    }
}
