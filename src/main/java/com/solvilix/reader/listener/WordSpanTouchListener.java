/*
 * Turns a press on one word span into a selection of every word in its group, then reports that
 * selection. A press clears the old highlight and collects the group's spans from the pressed line
 * and its two neighbours. It highlights them and stores them with the view and bound in a
 * TargetSpansWrap. A release hands that list to the callback, a cancel only removes the highlight,
 * and a click outside removes the highlight, empties the wrap and calls unselect. The wrap is the
 * only state these events share.
 */
package com.solvilix.reader.listener;

import android.graphics.RectF;

import com.solvilix.commons.reader.model.WordGroup;
import com.solvilix.commons.reader.span.listener.SpanTouchListener;
import com.solvilix.commons.reader.text.Line;
import com.solvilix.commons.reader.text.Span;
import com.solvilix.commons.reader.text.SpanView;
import com.solvilix.commons.reader.text.TextLine;
import com.solvilix.commons.reader.text.WordSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 单词选中
 * 文章中存在单词词组的情况，划词查词时需要绘制所有相关单词选中
 * 这里通过WordGroup中的配置来查找关联的WordSpan
 */
public class WordSpanTouchListener implements SpanTouchListener {

  /**
   * Starts empty with a null view reference. getView is therefore only reached after an isEmpty
   * check has passed.
   */
  private TargetSpansWrap wrap = new TargetSpansWrap();
  private Callback callback;

  public WordSpanTouchListener(Callback callback) {
    this.callback = callback;
  }

  @Override public void onSpanPressed(SpanView view, Span span, RectF bound, Line line) {
    // Only a WordSpan on a TextLine is handled; any other span or line leaves the current
    // selection as it is.
    if (span instanceof WordSpan && line instanceof TextLine) {
      if (!wrap.isEmpty()) {
        // The old group must be unhighlighted before the wrap is replaced, or its spans would stay
        // selected.
        invalidate(wrap.getView(), wrap.rectF, wrap.getSpanList(), false);
      }
      // 选择单词组
      List<WordSpan> targetSpans = findWordGroup(view, (WordSpan) span, (TextLine) line);
      // The bound is copied into a new RectF, so later changes to the caller's rectangle do not
      // reach the stored one.
      wrap = new TargetSpansWrap(view, targetSpans, new RectF(bound));
      invalidate(wrap.getView(), wrap.rectF, wrap.getSpanList(), true);
    }
  }

  @Override public void onSpanReleased(SpanView view, Span span, RectF bound) {
    if (callback != null) {
      // Reports the wrap's list, not the released span. Before any press, or after a click
      // outside, this list is empty. It is the wrap's own list, so a later click outside empties
      // it in place.
      callback.select(wrap.getSpanList());
    }
  }

  /**
   * Cancel only removes the highlight and keeps the spans in the wrap. A following release still
   * reports them.
   */
  @Override public void onSpanCancel(SpanView view, Span span, RectF bound) {
    // cancel
    if (!wrap.isEmpty()) {
      invalidate(wrap.getView(), wrap.rectF, wrap.getSpanList(), false);
    }
  }

  /**
   * Unlike cancel, this empties the wrap, and it calls unselect even when nothing was selected.
   */
  @Override public void onClickOutSide(SpanView view, RectF bound) {
    // click outside, cancel
    if (!wrap.isEmpty()) {
      invalidate(wrap.getView(), wrap.rectF, wrap.getSpanList(), false);
      wrap.clear();
    }
    if (callback != null) {
      callback.unselect();
    }
  }

  /**
   * Sets every span's select flag first and then invalidates the view, so the redraw sees the new
   * flags. A null list is skipped, and so is a view whose weak reference has been cleared.
   */
  private void invalidate(SpanView view, RectF rectF, List<WordSpan> spanList, boolean isSelect) {
    if (spanList != null) {
      for (WordSpan word : spanList) {
        word.setSelect(isSelect);
      }
    }
    if (view != null) {
      view.invalidate();
    }
  }

  /**
   * 根据 wordOffset 查找 group 中所有 word 的 wordOffset
   * 在所有行中找出这些 word
   */
  private List<WordSpan> findWordGroup(SpanView spanView, WordSpan span, TextLine currentLine) {
    // 查找组内的所有单词
    List<WordSpan> targetSpans = new ArrayList<WordSpan>();
    List<Integer> offsets = new ArrayList<Integer>();
    // Uses only the first group whose sentence id matches, and the break ends the loop whether or
    // not the offset maps to a word. For example, offset 5 mapped to a word whose annotation lists
    // 5 and 7 yields offsets 5 and 7.
    for (WordGroup wordGroup : WordGroup.wordGroupList) {
      if (!StringUtils.equals(wordGroup.sentenceId, span.getSentId())) continue;
      String word = wordGroup.offsetToWord.get(span.getOffset());
      if (!StringUtils.isBlank(word)) {
        offsets.addAll(wordGroup.annotation.get(word));
      }
      break;
    }

    final List<TextLine> lines = spanView.getLines();
    // indexOf gives -1 when the line is not among the view's lines. In that case nothing is
    // searched and an empty list comes back, even though a group was found.
    int currLineOffset = lines.indexOf(currentLine);
    int prevLineOffset = currLineOffset - 1;
    int nextLineOffset = currLineOffset + 1;

    if (!offsets.isEmpty()) {
      if (currLineOffset != -1) {
        // 查找前后两行
        if (prevLineOffset >= 0) {
          TextLine prevLine = lines.get(prevLineOffset);
          addTargetSpan(targetSpans, prevLine, span.getSentId(), offsets);
        }
        if (nextLineOffset < lines.size()) {
          TextLine nextLine = lines.get(nextLineOffset);
          addTargetSpan(targetSpans, nextLine, span.getSentId(), offsets);
        }
        // 当前行
        addTargetSpan(targetSpans, currentLine, span.getSentId(), offsets);
      }
    } else {
      // When no group offsets were found, the pressed span is selected on its own.
      targetSpans.add(span);
    }

    return targetSpans;
  }

  /**
   * Adds each word span of the given sentence whose offset appears in offsets; the break adds each
   * span at most once.
   */
  private void addTargetSpan(
      List<WordSpan> targetSpans, TextLine line, String sentId, List<Integer> offsets) {
    for (Span span : line.getSpans()) {
      if (span instanceof WordSpan
          && StringUtils.equals(((WordSpan) span).getSentId(), sentId)) {
        WordSpan wordspan = (WordSpan) span;
        for (int offset : offsets) {
          if (wordspan.getOffset() == offset) {
            targetSpans.add(wordspan);
            break;
          }
        }
      }
    }
  }

  /**
   * Holds the last selection: the spans, a weak reference to their view and a copy of the pressed
   * bound. Once the view is collected, getView returns null and invalidate skips the redraw.
   */
  private class TargetSpansWrap {
    private List<WordSpan> spanList = new ArrayList<WordSpan>();
    private WeakReference<SpanView> viewRef;
    private RectF rectF;

    public TargetSpansWrap() {
    }

    public TargetSpansWrap(SpanView view, List<WordSpan> spanList, RectF rect) {
      viewRef = new WeakReference<SpanView>(view);
      rectF = rect;
      // A null list keeps the empty default, so isEmpty never meets null.
      if (spanList != null) {
        this.spanList = spanList;
      }
    }

    public boolean isEmpty() {
      return spanList.isEmpty();
    }

    /**
     * Empties the held list itself, which may be the same list already given to select.
     */
    public void clear() {
      spanList.clear();
      viewRef = null;
      rectF = null;
    }

    public SpanView getView() {
      return viewRef.get();
    }

    public List<WordSpan> getSpanList() {
      return spanList;
    }
  }


  /**
   * Receives the grouped spans on release, and a notice when a click lands outside any span.
   */
  public interface Callback {
    void select(List<WordSpan> spans);

    void unselect();
  }
}
