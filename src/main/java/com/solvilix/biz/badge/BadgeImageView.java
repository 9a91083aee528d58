/*
 * Plays a 400 ms animation that runs three parts together: it scales the view from 1 to 1.2 on
 * both axes and fades alpha from 1 to 0. When it ends, the view is put back to normal scale and
 * full opacity before the callback runs, so it can be shown or played again.
 */
package com.solvilix.biz.badge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A badge picture that can play its "taken" animation: it swells a little and fades out, then
 * tells the AnimationFinishCallback (BadgeCardView then hides it and reveals the badge behind).
 */
public class BadgeImageView extends ImageView {

    public interface AnimationFinishCallback {
        void onAnimationFinished();
    }

    /**
     * Optional; while it is null the animation simply ends with nothing notified.
     */
    private AnimationFinishCallback animationFinishCallback;

    public BadgeImageView(Context context) {
        super(context);
    }

    public BadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimationFinishCallback(AnimationFinishCallback callback) {
        this.animationFinishCallback = callback;
    }

    public void playAnimation() {
        AnimatorSet set = new AnimatorSet();
        // ObjectAnimator drives the View's scaleX, scaleY and alpha setters by property name, all
        // starting together.
        set.playTogether(
                ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.2f),
                ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.2f),
                ObjectAnimator.ofFloat(this, "alpha", 1f, 0f));
        set.setDuration(400);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Without this reset the view would stay enlarged and fully transparent after the
                // animation.
                setScaleX(1f);
                setScaleY(1f);
                setAlpha(1f);
                if (animationFinishCallback != null) {
                    animationFinishCallback.onAnimationFinished();
                }
            }
        });
        set.start();
    }
}
