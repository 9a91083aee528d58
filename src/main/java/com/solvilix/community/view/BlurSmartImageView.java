/*
 * Shows every bitmap set on it blurred by FastBlur with radius 12, and a null bitmap passes
 * through unchanged. The constructors only hand their arguments to SmartImageView.
 */
package com.solvilix.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.loopj.android.image.SmartImageView;
import com.solvilix.community.utils.FastBlur;

/**
 * A SmartImageView that shows its image blurred (a background behind a recommended group).
 */
public class BlurSmartImageView extends SmartImageView {

    private static final int BLUR_RADIUS = 12;

    public BlurSmartImageView(Context context) {
        super(context);
    }

    public BlurSmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurSmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            // The mutable ARGB_8888 copy lets doBlur work in place (canReuseInBitmap true) without
            // changing the caller's bitmap. Since the radius is at least 1, doBlur never returns
            // null here.
            bm = FastBlur.doBlur(bm.copy(Bitmap.Config.ARGB_8888, true), BLUR_RADIUS, true);
        }
        super.setImageBitmap(bm);
    }
}
