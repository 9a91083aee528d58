/*
 * Wraps a sliding panel layout and a word-search fragment, both looked up in the given activity,
 * so the constructor needs that activity's layout already inflated. The inner change listener
 * tracks whether the last event was a full open, resets the fragment on each open, and forwards
 * events to an optional PanelStateListener. search hands the keyword to the fragment and asks the
 * layout to animate, once when the panel is not expanded and again from the fragment's callback
 * after a successful search.
 */
package com.solvilix.biz.wordsearching;

import android.view.View;

import com.solvilix.R;
import com.solvilix.base.android.BaseActivity;
import com.solvilix.biz.common.util.GeneralUtils;

/**
 * 查词面板
 */
public class WordSearchingPanel {
    private SearchingPanelLayout slidingLayout;
    private BaseActivity activity;
    private WordSearchingPanelFragment searchingFragment;
    private PanelStateListener listener;

    /**
     * The opened flag is true only between an open event and the next anchor or close event.
     */
    private SearchingPanelLayout.OnPanelChangeListener panelListener = new SearchingPanelLayout.OnPanelChangeListener() {

        private boolean opened;

        @Override
        public void onPanelOpened(View panel) {
            opened = true;

            // Clears the fragment each time the panel fully opens.
            resetFragment();

            if (listener != null) listener.onPanelOpened(panel);
        }

        @Override
        public void onPanelAnchored(View panel) {
            opened = false;

            // An anchor event is reported to the outside listener as a drag.
            if (listener != null) listener.onPanelDragged(panel);
        }

        @Override
        public void onPanelClosed(View panel) {
            // The keyboard is hidden only when closing straight from the fully opened state, not
            // from an anchored one.
            if (opened) {
                GeneralUtils.hideKeyboard(activity, panel);
            }

            opened = false;

            if (listener != null) listener.onPanelClosed(panel);
        }
    };

    public WordSearchingPanel(BaseActivity activity) {
        this.activity = activity;

        slidingLayout = (SearchingPanelLayout) activity.findViewById(R.id.sliding_layout);
        slidingLayout.setonPanelChangeListener(panelListener);
        searchingFragment = (WordSearchingPanelFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.word_searching_fragment);
    }

    private void resetFragment() {
        searchingFragment.reset();
    }

    /**
     * search the keyword in the panel
     */
    public void search(String keyword) {
        // The callback moves the panel again only if the search succeeded and the panel is still
        // expanded when it finishes.
        searchingFragment.search(keyword, new WordSearchingPanelFragment.SearchCallback() {
            @Override
            public void onSearchingFinish(boolean success) {
                if (slidingLayout != null &&
                        slidingLayout.isPanelExpanded() &&
                        success) {
                    slidingLayout.animateToState(33);
                }
            }
        });

        // Requests the opening animation right after the search starts, only when the panel is not
        // already expanded.
        if (!slidingLayout.isPanelExpanded()) {
            slidingLayout.animateToState(32);
        }
    }


    /**
     * is search panel closed
     */
    public boolean isPanelClosed() {
        return !slidingLayout.isPanelExpanded();
    }


    /**
     * expand panel
     */
    public void expandPanel() {
        slidingLayout.animateToState(35);
    }


    /**
     * search panel state change listener
     */
    public interface PanelStateListener {
        void onPanelOpened(View panel);

        void onPanelDragged(View panel);

        void onPanelClosed(View panel);
    }


    public void setListener(PanelStateListener listener) {
        this.listener = listener;
    }
}
