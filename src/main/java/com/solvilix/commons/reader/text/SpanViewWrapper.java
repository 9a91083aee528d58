/*
 * Pairs a holder index with a weak reference to a SpanView, so holding the wrapper does not keep
 * the view alive; getView returns null once the view has been collected.
 */
package com.solvilix.commons.reader.text;

import java.lang.ref.WeakReference;

public class SpanViewWrapper {

    private int holderIndex;
    private WeakReference<SpanView> ref;

    public SpanViewWrapper(int holderIndex, SpanView spanView) {
        this.holderIndex = holderIndex;
        this.ref = new WeakReference<SpanView>(spanView);
    }

    public SpanView getView() {
        return ref.get();
    }

    public int getHolderIndex() {
        return holderIndex;
    }
}
