/*
 * An ImageView for the hint dialog's picture; start() makes it pulse by fading its opacity up and
 * down.
 */
package com.solvilix.biz.studyroom.common.cview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * The picture in the "post before check-in" hint dialog; start() makes it pulse.
 */
public class NewPostHintView extends ImageView {

    public NewPostHintView(Context context) {
        super(context);
    }

    public NewPostHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Fades from opaque to 0.4 alpha over 600 ms, then reverses; INFINITE keeps it pulsing
        // until the animation is cleared or replaced.
        AlphaAnimation animation = new AlphaAnimation(1f, 0.4f);
        animation.setDuration(600);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        startAnimation(animation);
    }
}
