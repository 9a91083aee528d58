/*
 * Shows a word lookup result: a result view, add or forget buttons, a not-found message and
 * example sentences, plus a drag arrow and an indicator. The host drives the panel with show and
 * hide calls, and the result displays start from hideAll so that earlier states do not linger.
 * User taps and result-view callbacks go back to the host through SearchPanelListener.
 */
package com.solvilix.reader.action.panel;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.model.Example;
import com.solvilix.biz.common.model.Search;
import com.solvilix.biz.misc.widget.ExampleViewHolder;
import com.solvilix.biz.wordsearching.WordSearchingResultView;
import com.solvilix.reader.R;

import java.util.List;

public class SearchPanel extends ActionPanel implements View.OnClickListener {

    private View forgetButton;
    private View addButton;
    private LinearLayout addedContainer;
    private LinearLayout operateContainer;
    private TextView notFoundText;
    private LinearLayout exampleContainer;
    private View emptyExample;
    private LinearLayout exampleList;
    private WordSearchingResultView wordSearchView;
    private ImageView dragArrow;
    private IndicatorWrapper indicator;

    private SearchPanelListener listener;
    /**
     * Set only by setMode and 0 until then, so onLayoutReady reports nothing before the first
     * setMode(33).
     */
    private int mode;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_action_panel_search_drag;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_action_panel_search_content;
    }

    public SearchPanel(Context context, SearchPanelListener listener) {
        super(context);
        this.listener = listener;
        bindViews();
        bindClicks();
    }

    private void bindViews() {
        dragArrow = (ImageView) getRootView().findViewById(R.id.action_panel_search_drag_arrow);
        indicator = (IndicatorWrapper) getRootView().findViewById(R.id.aps_indicator_wrapper);

        operateContainer = (LinearLayout) getRootView().findViewById(R.id.operate_word_container);
        addedContainer = (LinearLayout) getRootView().findViewById(R.id.word_added_container);
        exampleContainer = (LinearLayout) getRootView().findViewById(R.id.example_container);
        exampleList = (LinearLayout) getRootView().findViewById(R.id.example_list_container);
        notFoundText = (TextView) getRootView().findViewById(R.id.not_found);
        addButton = getRootView().findViewById(R.id.btn_add);
        forgetButton = getRootView().findViewById(R.id.btn_forget);
        emptyExample = getRootView().findViewById(R.id.example_empty);
        // The empty-example view must be an ImageView; Glide loads the placeholder drawable into
        // it without animation.
        Glide.with(context).load(Integer.valueOf(R.drawable.biz_icon_empty_example)).dontAnimate().into((ImageView) emptyExample);
        // The context must be an Activity, or this cast throws ClassCastException.
        wordSearchView = new WordSearchingResultView((Activity) context, getRootView().findViewById(R.id.word_content_container));
        wordSearchView.bindViews();

        // Each result-view callback is forwarded to the panel listener when one is set.
        wordSearchView.setListener(new WordSearchingResultView.ResultListener() {

            @Override
            public void onLayoutReady() {
                // Only in mode 33, the collapsed state, does a finished result layout ask the host
                // to expand.
                if (mode == 33 && listener != null) {
                    listener.onExpandChanged(true);
                }
            }

            @Override
            public void onCollinsItemClick(int position) {
                if (listener != null) {
                    listener.onSenseSelected(position);
                }
            }

            @Override
            public void onCheckCollinsClick() {
                if (listener != null) {
                    listener.onSearchStart();
                }
            }

            @Override
            public void onCollinsSignClick() {
                if (listener != null) {
                    listener.onSearchStop();
                }
            }

            @Override
            public void onPronunciationClick(View view) {
                if (listener != null) {
                    listener.onWordViewAttached(view);
                }
            }
        });
    }

    private void bindClicks() {
        addButton.setOnClickListener(this);
        forgetButton.setOnClickListener(this);
        addedContainer.setOnClickListener(this);
    }

    public final View getOperateContainer() {
        return operateContainer;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; these three ids are the only views that bindClicks gives this
        // listener.
        switch (view.getId()) {
            case R.id.btn_add:
                if (listener != null) {
                    listener.onAddClick();
                }
                break;
            case R.id.btn_forget:
                if (listener != null) {
                    listener.onForgetClick();
                }
                break;
            case R.id.word_added_container:
                if (listener != null) {
                    listener.onAddedClick();
                }
        }
    }

    //33: 收起状态, 34: 展开状态
    public void setMode(int mode) {
        // Both modes keep the arrow visible and differ only in whether the result view is
        // single-line. Other values are stored but change no views.
        this.mode = mode;
        switch (mode) {
            case 33:
                dragArrow.setVisibility(View.VISIBLE);
                wordSearchView.setSingleLine(true);
                break;
            case 34:
                dragArrow.setVisibility(View.VISIBLE);
                wordSearchView.setSingleLine(false);
                break;
        }
    }

    /**
     * Hides every section and resets the result view; showNotFound and showSearchResult call it
     * first, then turn on just what they need.
     */
    public void hideAll() {
        notFoundText.setVisibility(View.GONE);
        exampleContainer.setVisibility(View.GONE);
        emptyExample.setVisibility(View.GONE);
        operateContainer.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        forgetButton.setVisibility(View.GONE);
        addedContainer.setVisibility(View.GONE);
        wordSearchView.resetViews();
    }

    public void hideExample() {
        exampleContainer.setVisibility(View.GONE);
    }

    public void showNotFound(String word) {
        hideAll();
        notFoundText.setText(word);
        notFoundText.setVisibility(View.VISIBLE);
        // A not-found message tells the host to collapse the panel.
        if (listener != null) listener.onExpandChanged(false);
    }

    public void showSearchResult(Search result) {
        // A null result leaves the current display untouched.
        if (result == null) {
            return;
        }
        hideAll();
        wordSearchView.showSearch(result);
        // A learningId of -1 offers the add button; any other value offers forget instead.
        if (result == null || result.learningId == -1) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            forgetButton.setVisibility(View.VISIBLE);
        }
        operateContainer.setVisibility(View.VISIBLE);
    }

    public void showExamples(List<Example> examples) {
        // Clearing first keeps repeated calls from stacking old examples.
        exampleList.removeAllViews();
        // Null and empty lists both show the empty image, and the container is shown either way.
        if (examples == null || examples.isEmpty()) {
            emptyExample.setVisibility(View.VISIBLE);
        } else {
            emptyExample.setVisibility(View.GONE);
            for (Example example : examples) {
                // Inflated with the list as parent but not attached, so its layout params apply;
                // the view is then added explicitly.
                ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.biz_layout_example, exampleList, false);
                ExampleViewHolder viewHolder = new ExampleViewHolder(itemView);
                viewHolder.bind(example, true, true, true);
                exampleList.addView(itemView);
            }
        }
        exampleContainer.setVisibility(View.VISIBLE);
    }

    public void showSenseSwitch(Search search) {
        // The sense-switch arrow appears only when the word has more than one sense.
        if (search != null && search.numSense > 1) {
            wordSearchView.showCollinsArrow();
        }
    }

    public void showAddedState() {
        // Swaps both buttons for the added marker without touching the other sections.
        addButton.setVisibility(View.GONE);
        forgetButton.setVisibility(View.GONE);
        addedContainer.setVisibility(View.VISIBLE);
    }

    public void showIndicator() {
        if (indicator != null) {
            indicator.show();
        }
    }

    public void hideIndicator() {
        if (indicator != null) {
            indicator.hide();
        }
    }

    public void updateSearchWord(Search search) {
        wordSearchView.refresh(search);
    }

    /**
     * 搜索面板监听
     */
    public interface SearchPanelListener {
        /**
         * onExpandChanged reports true when a result layout is ready in mode 33 and false for
         * not-found; the other methods mirror button taps and result-view callbacks.
         */
        void onExpandChanged(boolean isExpand);
        void onSenseSelected(int pos);
        void onSearchStart();
        void onSearchStop();
        void onAddClick();
        void onAddedClick();
        void onForgetClick();
        void onWordViewAttached(View anchor);
    }
}
