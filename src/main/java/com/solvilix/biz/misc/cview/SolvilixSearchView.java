/*
 * Builds a white horizontal bar in code: a one-line input taking the spare width, search and
 * cancel text buttons, and an empty vertical holder. The bar starts GONE. show makes it visible,
 * raises it, focuses the input and asks for the keyboard; hide hides the keyboard and the bar.
 * Each of them then tells the OnSearchViewListener. The search key and the search button both pass
 * the raw input text to onQueryTextSubmit.
 */
package com.solvilix.biz.misc.cview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.R;

/**
 * A search bar laid over the top of a screen: hidden until show(anchor), it sends the typed text
 * to its OnQueryTextListener on the keyboard's search key or its search button.
 */
public class SolvilixSearchView extends LinearLayout {

    private EditText inputView;
    private OnQueryTextListener listener;
    private OnSearchViewListener searchViewListener;

    public SolvilixSearchView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // FrameLayout params with TOP gravity place the bar full width at the top when the parent
        // is a FrameLayout.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // This is 8 dp in pixels, for example 16 px at density 2, used for the bar and both
        // buttons.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        inputView = new EditText(context);
        inputView.setSingleLine(true);
        inputView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inputView.setHint("请输入要查询的单词");
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action submits, not only the search action, and returning true
                // consumes it.
                submit();
                return true;
            }
        });
        // A width of 0 with weight 1 makes the input fill whatever the buttons and holder leave.
        addView(inputView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView searchButton = new TextView(context);
        searchButton.setText("搜索");
        searchButton.setPadding(padding, padding, padding, padding);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        addView(searchButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView closeButton = new TextView(context);
        closeButton.setText("取消");
        closeButton.setPadding(padding, padding, padding, padding);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener can keep the bar open by returning true from onClose; false, or no
                // listener at all, hides it.
                if (listener == null || !listener.onClose()) {
                    hide();
                }
            }
        });
        addView(closeButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Holder for what a subclass adds to the bar (content_layout).
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setId(R.id.content_layout);
        contentLayout.setOrientation(VERTICAL);
        addView(contentLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    private void submit() {
        if (listener != null) {
            // The text is neither trimmed nor checked, so an empty query also reaches the
            // listener, and its return value is not used.
            listener.onQueryTextSubmit(inputView.getText().toString());
        }
    }

    public void setInputHint(String hint) {
        inputView.setHint(hint);
    }

    /** Same as setInputHint. */
    public void setSearchHint(String hint) {
        setInputHint(hint);
    }

    public void setOnSearchViewListener(OnSearchViewListener listener) {
        this.searchViewListener = listener;
    }

    /** Opens the bar from the given toolbar item view: same as show(anchor). */
    public void addContent(View anchor) {
        show(anchor);
    }

    /** Same as hide. */
    public void closeSearch() {
        hide();
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    /** Shows the bar (the anchor is the toolbar item that opened it) and focuses the input. */
    public void show(View anchor) {
        setVisibility(VISIBLE);
        bringToFront();
        // The input must hold focus before showSoftInput, which acts on the focused view.
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
        if (searchViewListener != null) {
            searchViewListener.onSearchViewOpened();
        }
    }

    public void hide() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is hidden through the input's window token before the bar goes GONE.
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
        setVisibility(GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public interface OnSearchViewListener {
        void onSearchViewOpened();

        void onSearchViewClosed();
    }

    public interface OnQueryTextListener {
        boolean onClose();

        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }
}
