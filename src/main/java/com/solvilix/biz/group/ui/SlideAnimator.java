/*
 * Runs a vertical slide on a view's translationY for callers such as the badge popup.
 */
package com.solvilix.biz.group.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class SlideAnimator {

    /**
     * Adds the optional listener before starting, so its start callback also fires, and returns
     * the running animator; duration is in milliseconds.
     */
    public static ObjectAnimator animateTranslationY(View view, float from, float to, int duration, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", from, to);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.setDuration(duration);
        animator.start();
        return animator;
    }
}
