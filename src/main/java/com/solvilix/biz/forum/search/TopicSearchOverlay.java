/*
 * Builds a search bar and adds it straight onto the activity window's decor view, padded at the
 * top by the status bar height. Submitting a non-blank query opens ForumTopicSearchActivity with
 * that query and closes the bar. attachContent hands a caller's view to the bar's addContent. The
 * inner view also adds a FrameLayout with id fragment_container to its content_layout.
 */
package com.solvilix.biz.forum.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.forum.activity.ForumTopicSearchActivity;
import com.solvilix.biz.misc.cview.SolvilixSearchView;

import org.apache.commons.lang.StringUtils;

public class TopicSearchOverlay {

    private SearchBarView searchBar;
    private SnapshotFeedbackActivity activity;

    public TopicSearchOverlay(SnapshotFeedbackActivity activity) {
        this.activity = activity;
        searchBar = new SearchBarView(activity);
        // The decor view also covers the status bar area, so the top padding keeps the bar's
        // contents below it.
        searchBar.setPadding(0, getStatusBarHeight(), 0, 0);
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.addView(searchBar);
    }

    /**
     * Looks up the platform dimension "status_bar_height" by name and returns 0 when the lookup
     * finds nothing.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 添加Content内容
     */
    public void attachContent(View contentView) {
        if (searchBar != null) {
            searchBar.addContent(contentView);
        }
    }

    private class SearchBarView extends SolvilixSearchView implements SolvilixSearchView.OnSearchViewListener {

        private SnapshotFeedbackActivity activity;

        public SearchBarView(SnapshotFeedbackActivity activity) {
            super(activity);
            setupLayout(activity);
            setSearchHint("搜索相关帖子");
        }

        private void setupLayout(SnapshotFeedbackActivity activity) {
            this.activity = activity;
            LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_layout);
            FrameLayout fragmentContainer = new FrameLayout(activity);
            // The id lets code look the container up as R.id.fragment_container.
            fragmentContainer.setId(R.id.fragment_container);
            ViewGroup.MarginLayoutParams lpList = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.addView(fragmentContainer, lpList);
            setOnSearchViewListener(this);
            setOnQueryTextListener(new SolvilixSearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Blank queries are consumed with no action, since the method returns true
                    // either way.
                    if (StringUtils.isNotBlank(query)) {
                        // The inner field is set in setupLayout, which the constructor calls right
                        // after super, so it is ready before any query can be submitted.
                        SearchBarView.this.activity.startActivity(ForumTopicSearchActivity.createIntent(SearchBarView.this.activity, query));
                        // The outer searchBar is still null while this constructor runs, but it
                        // has been assigned by the time a user submits a query.
                        if (searchBar != null) {
                            searchBar.closeSearch();
                        }
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }

                @Override
                public boolean onClose() {
                    return false;
                }
            });
        }

        @Override
        public void onSearchViewOpened() {

        }

        @Override
        public void onSearchViewClosed() {

        }
    }

}
