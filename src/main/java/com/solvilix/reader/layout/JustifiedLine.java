/*
 * A line block that spreads its children across its width. getElements stores the leftover width
 * per gap in baseline, and draw advances by each item's width plus that gap.
 */
package com.solvilix.reader.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvilix.reader.session.TextStyle;

public class JustifiedLine extends Block {

    public JustifiedLine(int width, int height, float space) {
        super(width, height, space);
    }

    @Override
    public LayoutItem[] getElements() {
	    if (children.isEmpty() || children.size() == 1) {
		    return new LayoutItem[0];
	    }


	    int remainWidth = 0;
	    // get the total width of all items so far.
	    for (int i = 0; i < children.size(); i++) {
		    LayoutItem item = children.get(i);
		    remainWidth += item.width;
	    }
	    // Example: width 300, no padding and three items of 80 leave 60, so each of the two gaps
	    // is 30; the division is integer.
	    remainWidth = width - this.paddingStart - this.paddingEnd - remainWidth;

	    this.baseline = remainWidth / (children.size() - 1);
	    if (this.baseline < TextStyle.getInstance().getSpaceWidth()) {
	    }


        return new LayoutItem[0];
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int l, int t, int b, int r) {
        int x = t + paddingStart;
        for (int i = 0; i < children.size(); i++) {
            LayoutItem item = children.get(i);
            int tt = x + item.width;
            // ascent is negative, so this is the line top plus the ascent's magnitude plus the
            // descent, handed to each item as its baseline.
            int bb = l - (int) paint.ascent() + (int) paint.descent();
            item.draw(canvas, paint, l, x, bb, tt);
            x = (int) (item.width + baseline + x);
        }
    }
}
