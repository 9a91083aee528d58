/*
 * Breaks a sentence into Spans for layout. The text is split on single spaces, and each piece is
 * cut into runs of characters of the same class. Letter runs become WordSpans that carry the
 * piece's index, other runs become TextSpans, and any span that is a TextSpan is stamped with the
 * sentence id. A Space follows every piece. getType decides the class of each character, and
 * subclasses can change that by overriding isLetter and isSpace.
 */
package com.solvilix.commons.reader.span.generator;

import android.util.Log;

import com.solvilix.commons.reader.text.Space;
import com.solvilix.commons.reader.text.Span;
import com.solvilix.commons.reader.text.TextSpan;
import com.solvilix.commons.reader.text.WordSpan;

import java.util.LinkedList;

public class StandardSpanGenerator extends SpanGenerator {

    /**
     * Character classes for runs; TYPE_UNKNOWN only marks that no character of the current piece
     * has been seen yet.
     */
    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_LETTER = 1;
    private static final int TYPE_SPACE = 2;
    private static final int TYPE_OTHER = 3;

    /**
     * Offset given to the Space spans, which belong to no piece.
     */
    private static final int OFFSET_NONE = -1;

    @Override
    public LinkedList<Span> generate(String text, String sentId) {
        LinkedList<Span> spans = new LinkedList<Span>();
        if (text == null) return spans;

        // Consecutive spaces produce empty pieces, and each empty piece still gets a Space and
        // uses up an index; trailing empty pieces are dropped by split.
        String[] group = text.split(" ");
        // Counts pieces rather than characters, so every WordSpan from the third piece gets offset
        // 2.
        int offset = 0;
        for (String unit : group) {
            int j = 0;
            int start = 0;
            int end = unit.length();
            int old = TYPE_UNKNOWN;
            for (int i = 0; i < end; ++i) {
                char c = unit.charAt(i);
                int type = getType(start, end, c);
                // A run closes when the class changes. For "it's." the letter run "it's" (the
                // apostrophe counts as a letter) is emitted at the '.', and "." is emitted after
                // the loop.
                if (type != old && old != TYPE_UNKNOWN) {
                    Span span = generateSpan(unit.substring(j, i), old, offset);
                    if (span instanceof TextSpan) {
                        ((TextSpan)span).setSentId(sentId);
                    }
                    spans.add(span);
                    j = i;
                }
                old = type;
            }
            // Emits the last run. This is skipped only for an empty piece, where j and end are
            // both 0.
            if (j != end) {
                Span span = generateSpan(unit.substring(j, end), old, offset);
                if (span instanceof TextSpan) {
                    ((TextSpan)span).setSentId(sentId);
                }
                spans.add(span);
            }
            spans.add(generateSpan(null, TYPE_SPACE, OFFSET_NONE));
            offset++;
        }

        return spans;
    }

    /**
     * Maps a run class to its span type; TYPE_UNKNOWN and any other value fall back to a TextSpan.
     */
    public Span generateSpan(String text, int type, int offset) {
        switch (type) {
            case TYPE_OTHER:
                return new TextSpan(text);
            case TYPE_LETTER:
                return new WordSpan(text, offset);
            case TYPE_SPACE:
                return new Space();
        }
        return new TextSpan(text);
    }

    public int getType(int start, int end, char c) {
        if (isLetter(c)) {
            return TYPE_LETTER;
        }
        else if (isSpace(c)) {
            return TYPE_SPACE;
        }
        else {
            return TYPE_OTHER;
        }
    }

    /**
     * Counts ASCII letters, digits, hyphen and apostrophe as letters, so accented and other
     * non-ASCII letters become TYPE_OTHER runs.
     */
    protected boolean isLetter(char t) {
        return (t == '-') || ('a' <= t && t <= 'z') || ('A' <= t && t <= 'Z') || (t == '\'') || ('0' <= t && t <= '9');
    }

    protected boolean isSpace(char t) {
        return t == ' ';
    }

    private void d(String msg) {
        Log.d("span-log", "span-generator: " + msg);
    }
}
