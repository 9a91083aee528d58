/*
 * Swaps the refresh header's action-bar lookups and show/hide animations for versions below a
 * minimum API level. When SDK_INT is at or above getMinimumApiLevel(), each override defers to the
 * superclass. Below it, styling is read from the app-compat theme attributes, and visibility is
 * driven by fade animations loaded in onViewCreated. Hiding takes two steps: hideHeaderView starts
 * the fade-out, and AnimationCallback.onAnimationEnd later sets the header GONE and calls onReset.
 * Show and hide only animate if onViewCreated has already filled the animation fields.
 */
package com.solvilix.ProgressBar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solvilix.community.R;

/**
 * HeaderTransformer which uses ActionBarCompat.
 * 
 */
public class AbcDefaultHeaderTransformer extends DefaultHeaderTransformer {

    /** Pre-loaded animations used below the minimum API level */
    private Animation mHeaderInAnimation, mHeaderOutAnimation;

    /**
     * The fade animations are loaded once per created header and reused by every later show and
     * hide call instead of being reloaded each time.
     */
    @Override
    public void onViewCreated(Activity activity, View headerView) {
        super.onViewCreated(activity, headerView);

        // Pre-load the animations and listen to them to know when they end.
        mHeaderInAnimation = AnimationUtils
                .loadAnimation(activity, R.anim.community_anim_fade_in);
        mHeaderOutAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.community_anim_fade_out);

        if (mHeaderOutAnimation != null || mHeaderInAnimation != null) {
            // Only the out animation gets the listener, because only hiding has work to do after
            // the animation ends; showing makes the view VISIBLE straight away.
            AnimationCallback callback = new AnimationCallback();
            if (mHeaderOutAnimation != null) {
                mHeaderOutAnimation.setAnimationListener(callback);
            }
        }
    }

    @Override
    protected Drawable getActionBarBackground(Context context) {
        if (Build.VERSION.SDK_INT >= getMinimumApiLevel()) {
            // We can use the framework's implementation
            return super.getActionBarBackground(context);
        } else {
            // Can't use the framework's implementation so we use our own
            final TypedArray values = obtainStyledAttrsFromThemeAttr(context,
                    R.attr.actionBarStyle, R.styleable.ActionBar);
            // The try/finally recycles the TypedArray even if reading from it throws, since a
            // TypedArray must be recycled once it is no longer used.
            try {
                return values.getDrawable(10);
            } finally {
                values.recycle();
            }
        }
    }

    @Override
    protected int getActionBarSize(Context context) {
        if (Build.VERSION.SDK_INT >= getMinimumApiLevel()) {
            // We can use the framework's implementation
            return super.getActionBarSize(context);
        } else {
            // This one-element array makes index 0 of the TypedArray map to actionBarSize;
            // getDimensionPixelSize returns 0 px if the theme leaves it undefined.
            final int[] sizeAttr = new int[] {
                R.attr.actionBarSize
            };
            final TypedArray a = context.obtainStyledAttributes(sizeAttr);
            try {
                return a.getDimensionPixelSize(0, 0);
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected int getActionBarTitleStyle(Context context) {
        if (Build.VERSION.SDK_INT >= getMinimumApiLevel()) {
            // We can use the framework's implementation
            return super.getActionBarTitleStyle(context);
        } else {
            final TypedArray values = obtainStyledAttrsFromThemeAttr(context,
                    R.attr.actionBarStyle, R.styleable.ActionBar);
            try {
                // The 0 default is never a valid resource id, so callers can tell that no title
                // style was found.
                return values.getResourceId(5, 0);
            } finally {
                values.recycle();
            }
        }
    }

    @Override
    public boolean showHeaderView() {
        if (Build.VERSION.SDK_INT >= getMinimumApiLevel()) {
            // We can use the framework's implementation
            return super.showHeaderView();
        } else {
            // Same logic as the framework's implementation, but with the pre-loaded animations
            final View headerView = getHeaderView();

            // This is false when there is no header or it is already VISIBLE, so a repeated call
            // returns false and does not restart the fade-in.
            final boolean changeVis = headerView != null
                    && headerView.getVisibility() != View.VISIBLE;

            if (changeVis) {
                if (mHeaderInAnimation != null) {
                    headerView.startAnimation(mHeaderInAnimation);
                }
                headerView.setVisibility(View.VISIBLE);
            }
            return changeVis;
        }
    }

    @Override
    public boolean hideHeaderView() {
        if (Build.VERSION.SDK_INT >= getMinimumApiLevel()) {
            // We can use the framework's implementation
            return super.hideHeaderView();
        } else {
            // Same logic as the framework's implementation, but with the pre-loaded animations
            final View headerView = getHeaderView();

            // Any state other than GONE counts as a change, so an INVISIBLE header is still hidden
            // and reset.
            final boolean changeVis = headerView != null
                    && headerView.getVisibility() != View.GONE;

            if (changeVis) {
                if (mHeaderOutAnimation != null) {
                    // The view stays visible while it fades; GONE and onReset happen later in
                    // AnimationCallback.onAnimationEnd.
                    headerView.startAnimation(mHeaderOutAnimation);
                } else {
                    // With no animation, the header is hidden and reset immediately, giving the
                    // same end state as the animated path.
                    headerView.setVisibility(View.GONE);
                    onReset();
                }
            }
            return changeVis;
        }
    }

    @Override
    public void onRefreshMinimized() {
        if (Build.VERSION.SDK_INT >= getMinimumApiLevel()) {
            // We can use the framework's implementation
            super.onRefreshMinimized();
        } else {
            // Only the ptr_content child is faded out, using a freshly loaded animation each time.
            // INVISIBLE keeps its layout space, unlike GONE.
            View contentLayout = getHeaderView().findViewById(R.id.ptr_content);
            if (contentLayout != null) {
                Animation outAnimation = AnimationUtils.loadAnimation(contentLayout.getContext(),
                        R.anim.community_anim_fade_out);
                contentLayout.startAnimation(outAnimation);
                contentLayout.setVisibility(View.INVISIBLE);

            }
        }
    }

    /**
     * A non-static inner class, so it can read mHeaderOutAnimation and call getHeaderView and
     * onReset on the enclosing transformer.
     */
    class AnimationCallback implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The identity check means only the pre-loaded out animation triggers the
            // hide-and-reset.
            if (animation == mHeaderOutAnimation) {
                View headerView = getHeaderView();
                if (headerView != null) {
                    headerView.setVisibility(View.GONE);
                }
                onReset();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }
}
