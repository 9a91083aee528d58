package com.solvilix.biz.wordsearching;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Text whose words can be tapped to look them up: the tapped word is marked and reported to the
 * listener; reset takes the mark off.
 */
public class WordSearchingView extends TextView {

    private static final int HIGHLIGHT_COLOR = Color.parseColor("#6629A05C");

    private boolean wordClickable;
    private OnWordClickListener listener;
    private BackgroundColorSpan highlight;

    public interface OnWordClickListener {
        void onWordClick(android.view.View view, String word);
    }

    public WordSearchingView(Context context) {
        super(context);
    }

    public WordSearchingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WordSearchingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContent(CharSequence content) {
        highlight = null;
        setText(new SpannableString(content == null ? "" : content), BufferType.SPANNABLE);
    }

    public void clear() {
        highlight = null;
        setText("");
    }

    /**
     * Takes the mark off the tapped word.
     */
    public void reset() {
        CharSequence text = getText();
        if (highlight != null && text instanceof Spannable) {
            ((Spannable) text).removeSpan(highlight);
        }
        highlight = null;
    }

    public void setWordClickable(boolean clickable) {
        this.wordClickable = clickable;
    }

    public void setOnWordClickListener(OnWordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!wordClickable) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            selectWordAt(offset);
        }
        return true;
    }

    private void selectWordAt(int offset) {
        CharSequence text = getText();
        if (offset < 0 || offset > text.length()) return;
        int start = offset;
        int end = offset;
        while (start > 0 && isWordChar(text.charAt(start - 1))) start--;
        while (end < text.length() && isWordChar(text.charAt(end))) end++;
        if (start >= end) return;
        reset();
        if (text instanceof Spannable) {
            highlight = new BackgroundColorSpan(HIGHLIGHT_COLOR);
            ((Spannable) text).setSpan(highlight, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (listener != null) {
            listener.onWordClick(this, text.subSequence(start, end).toString());
        }
    }

    private static boolean isWordChar(char c) {
        return Character.isLetter(c) || c == '-' || c == '\'';
    }
}
