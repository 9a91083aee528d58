/*
 * Shows one page of an article as a single ReaderPageView, reusing that view when different page
 * data is set. It runs the parent in page-splitting mode, and setPageData puts a Line given by the
 * caller into the view. Selection, focus-loss and search events from the page view go to the three
 * listener interfaces. Selected spans are recolored with the parent's highlight colors first.
 */
package com.solvilix.reader.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvilix.reader.R;
import com.solvilix.reader.layout.LayoutItem;
import com.solvilix.reader.layout.Line;
import com.solvilix.reader.layout.Paragraph;
import com.solvilix.reader.model.Label;

import java.util.List;

public class SinglePageLayout extends ArticleLayout {

  private int pageIndex;
  private ReaderPageView pageView;

  private OnNothingChangeListener nothingChangeListener;

  private OnPageFocusListener focusChangeListener;

  private OnSearchWordListener searchWordListener;

  public SinglePageLayout(Context context) {
    super(context);

    setOrientation(LinearLayout.VERTICAL);
    setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    // Mode 2 makes layoutArticle split the article into the pages list instead of adding page
    // views as children.
    setArticleMode(2);
    int offset =
        (int) (getContext().getResources().getDimension(R.dimen.padding3));
    setPadding(offset, 0, offset, 0);
  }

  public void setPageData(int pos, Line pageData) {
    this.pageIndex = pos;
    // With no children, a new page view is built and stored, replacing any earlier one.
    if (this.getChildCount() == 0) {
      this.pageView = createSinglePageView(pageData);
      this.addView(this.pageView);
    } else {
      boolean hasPageView = false;
      // Walks backwards so that removing a child does not shift the indices still to be visited;
      // every child that is not a ReaderPageView is removed.
      for (int i = this.getChildCount() - 1; i >= 0; i--) {
        View view = this.getChildAt(i);
        if (!(view instanceof ReaderPageView)) {
          this.removeView(view);
        } else {
          hasPageView = true;
        }
      }

      if (this.pageView == null) {
        this.pageView = createSinglePageView(pageData);
      }
      if (!hasPageView) {
        this.addView(this.pageView);
      }
      // The data is swapped only when a different Line instance is given, so setting the same page
      // again changes nothing.
      if (this.pageView.getPageData() != pageData) {
        this.pageView.setPageData(pageData);
      }
    }
  }

  private void clearChildSelections() {
    final int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (child instanceof ReaderPageView) {
        ((ReaderPageView) child).clearSelection();
      }
    }
  }

  public void setOnNothingChangeListener(OnNothingChangeListener listener) {
    this.nothingChangeListener = listener;
  }

  public void setOnFocusChangeListener(OnPageFocusListener listener) {
    this.focusChangeListener = listener;
  }

  public void setOnSearchWordListener(OnSearchWordListener listener) {
    this.searchWordListener = listener;
  }

  public int getPos() {
    return pageIndex;
  }

  @Override
  public void clearFocus() {
    this.clearChildSelections();
  }

  private ReaderPageView createSinglePageView(Line pageData) {
    ReaderPageView page = new ReaderPageView(getContext(), pageData);
    page.setEnableSearchText(true);
    page.setOnFocusChangeListener(new ReaderPageView.FocusChangeListener() {
      @Override
      public void onSpansSelected(ReaderPageView source, List<LayoutItem> spans) {
        // Selected spans are recolored before the focus listener is told, so the listener sees the
        // highlighted state.
        applyHighlightColors(spans);
        if (focusChangeListener != null) {
          focusChangeListener.onFocusChanged(SinglePageLayout.this);
        }
      }

      @Override
      public void onParagraphsSelected(ReaderPageView source, List<Paragraph> rows) {
        SinglePageLayout.this.onPagesChanged(rows);
        if (focusChangeListener != null) {
          focusChangeListener.onFocusChanged(SinglePageLayout.this);
        }
      }

      @Override
      public void onFocusLost(ReaderPageView source) {
        if (nothingChangeListener != null) {
          nothingChangeListener.onNothingChanged();
        }
      }
    });

    page.setOnSearchWordListener(new ReaderPageView.SearchWordListener() {
      @Override
      public void onSearchWord(Label item) {
        if (searchWordListener != null) {
          searchWordListener.onSearchWord(item);
        }
      }
    });

    return page;
  }

  public void setPageHighlightEnabled(boolean newEnable) {
    // Touches only the stored page view, unlike the parent's setHighlightEnabled, which walks all
    // children.
    if (this.pageView != null) {
      this.pageView.highlightGreenWords(newEnable);
    }
  }

  public void setPageUnderlineEnabled(boolean newEnable) {
    if (this.pageView != null) {
      this.pageView.highlightWarningWords(newEnable);
    }
  }

  public interface OnNothingChangeListener {
    void onNothingChanged();
  }

  public interface OnPageFocusListener {
    void onFocusChanged(SinglePageLayout page);
  }

  public interface OnSearchWordListener {
    void onSearchWord(Label item);
  }
}
