/*
 * Builds a pull-to-refresh setup through a fluent chain. from makes a SetupWizard bound to the
 * activity, the optional setters record a group to wrap, the pullable children and the listener,
 * and setup applies all of them to one PullToRefreshLayout. If a group was given, setup first
 * moves the group's children into the layout and puts the layout in their place. It then makes a
 * PullToRefreshAttacher, hands it to the layout (which adds the header progress bar) and registers
 * the pullable views. setup reads the recorded values once, so setters called after it do not
 * change that layout.
 */
package com.solvilix.ProgressBar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Sets up a PullToRefreshLayout:
 * {@code ActionBarPullToRefresh.from(activity).insertLayoutInto(group)
 * .theseChildrenArePullable(ids).listener(l).setup(layout)}.
 */
public class ActionBarPullToRefresh {

    /**
     * Each call gives a fresh wizard with nothing recorded, so settings never carry over from one
     * setup to another.
     */
    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    /**
     * Holds the chosen settings until setup; the activity is the context for the attacher and for
     * any LinearLayout made to hold moved children.
     */
    public static final class SetupWizard {
        private final Activity mActivity;
        private ViewGroup mViewGroupToInsertInto;
        private int[] mPullableIds;
        private View[] mPullableViews;
        private PullToRefreshAttacher.OnRefreshListener mOnRefreshListener;

        private SetupWizard(Activity activity) {
            mActivity = activity;
        }

        /**
         * The layout takes the place of the group's children, which move into it.
         */
        public SetupWizard insertLayoutInto(ViewGroup viewGroup) {
            mViewGroupToInsertInto = viewGroup;
            return this;
        }

        /**
         * Each overload clears the other one's value, so only the last call counts; with neither
         * called, setup registers every direct child of the layout.
         */
        public SetupWizard theseChildrenArePullable(int... viewIds) {
            mPullableIds = viewIds;
            mPullableViews = null;
            return this;
        }

        public SetupWizard theseChildrenArePullable(View... views) {
            mPullableViews = views;
            mPullableIds = null;
            return this;
        }

        public SetupWizard listener(PullToRefreshAttacher.OnRefreshListener listener) {
            mOnRefreshListener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout pullToRefreshLayout) {
            if (mViewGroupToInsertInto != null) {
                // The children keep their arrangement: those of a linear group (weights and all)
                // move into a linear layout of the same orientation that fills the refresh layout.
                ViewGroup holder = pullToRefreshLayout;
                if (mViewGroupToInsertInto instanceof LinearLayout) {
                    LinearLayout linear = new LinearLayout(mActivity);
                    linear.setOrientation(((LinearLayout) mViewGroupToInsertInto).getOrientation());
                    pullToRefreshLayout.addView(linear, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    holder = linear;
                }
                // Taking child 0 each time, after removing it, moves the children in their order
                // without any index shifting; children A, B, C arrive in the holder as A, B, C.
                while (mViewGroupToInsertInto.getChildCount() > 0) {
                    View child = mViewGroupToInsertInto.getChildAt(0);
                    // The params are read from the child before it is removed so they go along
                    // with it, which keeps a linear child's weight; a child that has none is given
                    // match-parent in both directions.
                    ViewGroup.LayoutParams lp = child.getLayoutParams();
                    mViewGroupToInsertInto.removeViewAt(0);
                    holder.addView(child, lp != null ? lp : new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                // The layout is added only once the group is empty, so it becomes the group's only
                // child and fills it.
                mViewGroupToInsertInto.addView(pullToRefreshLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }

            // The attacher is made after the children are in place, so the progress bar that
            // attach appends is the last child and is drawn above them.
            PullToRefreshAttacher attacher = new PullToRefreshAttacher(mActivity);
            pullToRefreshLayout.setPullToRefreshAttacher(attacher);
            attacher.setOnRefreshListener(mOnRefreshListener);

            if (mPullableIds != null) {
                for (int id : mPullableIds) {
                    // Ids are looked up inside the refresh layout only; an id that finds nothing
                    // gives null, which addPullableView drops.
                    attacher.addPullableView(pullToRefreshLayout.findViewById(id));
                }
            } else if (mPullableViews != null) {
                for (View view : mPullableViews) {
                    attacher.addPullableView(view);
                }
            } else {
                // This runs after attach, so the header progress bar is one of the children
                // registered; while that bar is hidden, isViewBeingDragged rejects it.
                for (int i = 0; i < pullToRefreshLayout.getChildCount(); i++) {
                    attacher.addPullableView(pullToRefreshLayout.getChildAt(i));
                }
            }
        }
    }
}
