/*
 * Handles touches on word spans in SpanViews. A press computes the touched word's group (the word
 * alone, or all words of an annotated phrase across neighbouring lines) and posts a selection 300
 * ms later. A release replaces the previous selection with the new group and reports both changes
 * to the callback. A cancel undoes the highlight, and a tap outside clears the selection or
 * toggles an overlay. State carries from press to release: spanList holds the pressed group, wrap
 * the committed selection, and the pending handler message whether the delay has passed.
 */
package com.solvilix.commons.reader.text.impl;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

import com.solvilix.commons.reader.model.WordGroup;
import com.solvilix.commons.reader.text.Line;
import com.solvilix.commons.reader.text.Span;
import com.solvilix.commons.reader.text.SpanView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 关联line,span
 */
public class WordSpanTouchListener implements SpanView.OnSpanTouchListener {

  public interface Callback {
    void select(List<WordSpan> span);

    void remove(List<WordSpan> span);

    boolean isShowOverlay();

    void ShowOverlay();

    void HideOverlay();
  }

  /**
   * Static, so each new listener replaces the callback used by all instances.
   */
  public static Callback mCallback;

  private static final int MSG_SELECT_SPAN = 1;
  private Wrap wrap = new Wrap();

  public Wrap getWrap() {
    return wrap;
  }

  private Activity getActivity() {
    return ref.get();
  }

  //当前span注册
  private List<WordSpan> spanList;

  public WordSpanTouchListener(Callback callback, Activity context) {
    mCallback = callback;
    this.ref = new WeakReference<Activity>(context);
  }

  /**
   * Posts to the looper of the thread that creates the listener, which must therefore have one.
   */
  private Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_SELECT_SPAN:
          // Fires only if the touch is still held after the delay, giving long-press highlight
          // feedback.
          Wrap wrapped = (Wrap) msg.obj;
          select(wrapped.span, true);
          invalidate(wrapped.getView(), wrapped.rect);
          // Drops the message's reference to the group and view.
          msg.obj = null;
          break;
      }
    }
  };

  private WeakReference<Activity> ref;

  private void select(List<WordSpan> spans, boolean select) {
    for (WordSpan span : spans) {
      span.setSelect(select);
    }
  }

  /**
   * Does nothing when no selection is held.
   */
  public static void invalidate(Wrap wrap) {
    if (!wrap.isClear()) {
      System.out.println("invalidate:" + wrap.span);
      invalidate(wrap.getView(), wrap.rect);
    }
  }

  private static void invalidate(SpanView view, RectF rect) {
    if (view != null) {
      view.invalidate();
    }
  }

  @Override
  public void onSpanPressed(SpanView view, Span span, RectF rect, Line line) {

    // While the overlay is shown, presses are ignored; if the activity is gone, the press proceeds
    // without asking the callback.
    if (getActivity() != null && mCallback.isShowOverlay()) {
      //do nothing
    } else {
      spanList = findWordGroup(view, span, rect, line);

      Message msg = Message.obtain(null, MSG_SELECT_SPAN,
          new Wrap(view, spanList, new RectF(rect)));
      // The rectangle is copied because the caller may reuse its instance.
      handler.sendMessageDelayed(msg, 300);
    }
  }

  @Override
  public void onSpanReleased(SpanView view, Span span, RectF rect) {

    //dismiss overlay
    if (getActivity() != null && mCallback.isShowOverlay()) {
      mCallback.HideOverlay();
    } else {
      // The previous selection is un-highlighted first, so only one group is ever shown as
      // selected.
      if (!wrap.isClear()) { //remove select of last
        select(wrap.span, false);
        invalidate(wrap.getView(), wrap.rect);
      }
      if (mCallback != null) {
        // Called even when nothing was selected before, in which case the list passed is null.
        mCallback.remove(wrap.span);
      }

      wrap.setup(view, spanList, rect);
      // A pending message means the release came within 300 ms, so the delayed select is cancelled
      // and done now, once.
      if (handler.hasMessages(MSG_SELECT_SPAN)) {
        handler.removeMessages(MSG_SELECT_SPAN);
        select(spanList, true);
        invalidate(view, rect);
      }

      if (mCallback != null) {
        mCallback.select(wrap.span);
      }

    }
  }


  @Override
  public void onSpanCancel(SpanView view, Span span, RectF rect) {
    // If the delay has not passed, the group was never drawn selected, so no redraw is needed.
    if (handler.hasMessages(MSG_SELECT_SPAN)) {
      handler.removeMessages(MSG_SELECT_SPAN);
      select(spanList, false);
    } else {
      // Without a pressed group, the touched span alone is un-highlighted; this cast requires it
      // to be a WordSpan.
      if (spanList == null) {
        List<WordSpan> spanListTemp = new ArrayList<WordSpan>();
        spanListTemp.add((WordSpan) span);
        select(spanListTemp, false);
      } else {
        select(spanList, false);
      }
      invalidate(view, rect);
    }
  }


  @Override
  public void onClickOutSide(SpanView view, RectF rect) {
    // A tap outside first clears any selection; only a tap with nothing selected toggles the
    // overlay.
    if (isSelect()) {
      removeSelect(true);
    } else {
      if (getActivity() != null) {
        if (mCallback.isShowOverlay()) {
          mCallback.HideOverlay();
        } else {
          mCallback.ShowOverlay();
        }
      }
    }
  }

  /**
   * With callBack false, the selection is cleared without notifying the callback.
   */
  public void removeSelect(boolean callBack) {
    if (!wrap.isClear()) { //remove select of last
      for (WordSpan span : wrap.span) {
        span.setSelect(false);
      }
      invalidate(wrap.getView(), wrap.rect);
      if (callBack) {
        if (mCallback != null) {
          mCallback.remove(wrap.span);
        }
      }
      wrap.clear();
    }
  }

  public boolean isSelect() {
    return !wrap.isClear();
  }

  /**
   * The view is held weakly, so a remembered selection does not keep a discarded page alive. A
   * Wrap counts as empty whenever span is null.
   */
  public class Wrap {
    private WeakReference<SpanView> view;
    public List<WordSpan> span;
    public RectF rect;

    public Wrap() {
    }

    public void clear() {
      if (view != null) {
        view.clear();
        view = null;
      }

      span = null;
      rect = null;
    }

    public SpanView getView() {
      return view != null ? view.get() : null;
    }

    public void setup(SpanView view, List<WordSpan> span, RectF rect) {
      this.view = new WeakReference<SpanView>(view);
      this.span = span;
      this.rect = rect;
    }

    public boolean isClear() {
      return span == null;
    }

    public Wrap(SpanView view, List<WordSpan> span, RectF rect) {
      setup(view, span, rect);
    }
  }


  /**
   * 找到一组WordSpan
   */
  public List<WordSpan> findWordGroup(SpanView view, Span span, RectF rect, Line currentLine) {
    WordSpan wordspan = (WordSpan) span;
    List<WordSpan> targetSpans = new ArrayList<WordSpan>();
    String sentID = null;
    List<Integer> offsets = null;
    for (WordGroup word : WordGroup.store) {

      if (word.sentence_id.equals(wordspan.sentID)) {
        sentID = wordspan.sentID;
        final String strWord = word.offsetToWord.get(wordspan.offset);
        if (strWord != null)
          offsets = word.annotation.get(strWord);
        break;
      }
    }

    List<Line> arrayLine = view.getLines();

    int currentLineOffset = arrayLine.indexOf(currentLine);
    int backLineOffset = currentLineOffset - 1;
    int nextLineOffset = currentLineOffset + 1;

    if (offsets != null) {

      if (currentLineOffset != -1) {
        // 查找前一行的span
        if (backLineOffset >= 0) {
          Line backLine = arrayLine.get(backLineOffset);
          addTargetSpan(targetSpans, backLine, sentID, offsets);
        }
        addTargetSpan(targetSpans, currentLine, sentID, offsets);
        // 查找后面的span
        if (nextLineOffset < arrayLine.size()) {
          Line nextLine = arrayLine.get(nextLineOffset);
          addTargetSpan(targetSpans, nextLine, sentID, offsets);
        }
      }
    } else { //不属于词组
      // A word outside any annotated phrase selects only itself.
      targetSpans.add(wordspan);
    }
    System.out.println(targetSpans);
    return targetSpans;

  }

  public void addTargetSpan(List<WordSpan> targetSpans, Line line, String sentID, List<Integer> offsets) {
    for (Span span : line.spans) {
      if (span instanceof WordSpan && span.sentID.equals(sentID)) {
        WordSpan wordspan = (WordSpan) span;
        // Each matching offset adds the span once, so a repeated offset adds it twice.
        for (int offset : offsets) {
          if (wordspan.offset == offset)
            targetSpans.add(wordspan);
        }
      }
    }
  }

}
