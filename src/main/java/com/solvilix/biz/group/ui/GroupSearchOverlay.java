/*
 * Adds a full-window group search view to an activity's decor view and opens it from an anchor
 * view. A non-blank submitted query opens GroupSearchResultActivity with that query and closes the
 * search; a blank query does nothing.
 */
package com.solvilix.biz.group.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.group.activity.GroupSearchResultActivity;
import com.solvilix.biz.misc.cview.SolvilixSearchView;

import org.apache.commons.lang.StringUtils;

public class GroupSearchOverlay {

    private GroupSearchView searchView;
    private SnapshotFeedbackActivity activity;

    /**
     * Search view that listens to its own open, close and query events; the open and close
     * callbacks are empty.
     */
    private class GroupSearchView extends SolvilixSearchView implements SolvilixSearchView.OnSearchViewListener {

        /**
         * The same activity the outer class holds, used to start the results screen.
         */
        private SnapshotFeedbackActivity activity;

        public GroupSearchView(SnapshotFeedbackActivity context) {
            super(context);
            setup(context);
            setSearchHint("搜索你感兴趣的小组");
        }

        @Override
        public void onSearchViewOpened() {
        }

        @Override
        public void onSearchViewClosed() {
        }

        private void setup(SnapshotFeedbackActivity activity) {
            this.activity = activity;
            final LinearLayout content = (LinearLayout) this.findViewById(R.id.content_layout);
            LinearLayout.MarginLayoutParams params = new LinearLayout.MarginLayoutParams(
                    LinearLayout.MarginLayoutParams.MATCH_PARENT,
                    LinearLayout.MarginLayoutParams.WRAP_CONTENT);
            // Adds an empty FrameLayout with id fragment_container under the content layout, full
            // width and as tall as its content.
            FrameLayout container = new FrameLayout(activity);
            container.setId(R.id.fragment_container);
            content.addView(container, params);

            this.setOnSearchViewListener(this);

            this.setOnQueryTextListener(new OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // A blank or whitespace-only query is ignored but still reported as handled,
                    // because true is returned in every case.
                    if (StringUtils.isNotBlank(query)) {
                        GroupSearchView.this.activity.startActivity(GroupSearchResultActivity
                                .createIntent(GroupSearchView.this.activity, query));

                        if (searchView != null) {
                            searchView.closeSearch();
                        }
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }

                @Override
                public boolean onSearchClosed() {
                    return false;
                }
            });
        }
    }

    public GroupSearchOverlay(SnapshotFeedbackActivity activity) {
        this.activity = activity;

        this.searchView = new GroupSearchView(this.activity);
        // Top padding equal to the status bar height keeps the search content below the status
        // bar, since the view is added to the whole decor view.
        searchView.setPadding(0, getStatusBarHeight(), 0, 0);

        ((ViewGroup)
                this.activity.getWindow().getDecorView())
                .addView(searchView);
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name; if it is not found the id is
        // 0 and the height stays 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void showBelow(View anchor) {
        if (searchView != null) {
            searchView.showSearch(anchor);
        }
    }
}
