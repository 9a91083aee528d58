/*
 * Adds the padding8 dimension as spacing below each RecyclerView item, with no offset on the other
 * three sides.
 */
package com.solvilix.reader.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvilix.reader.R;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private Resources resources;

    public ItemSpacingDecoration(Context context) {
        this.resources = context.getResources();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getDimension returns pixels as a float, and the int cast truncates it, so 8.75px becomes
        // 8.
        outRect.set(0, 0, 0, (int) resources.getDimension(R.dimen.padding8));
    }
}
