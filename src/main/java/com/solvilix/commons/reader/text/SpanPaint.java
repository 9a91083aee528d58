/*
 * TextPaint extended with line spacing, paragraph spacing, a cached line height and the width of
 * one space; SpanView uses these to measure and place lines. Line height and space width are
 * computed once from the text size in the constructor, so they do not follow a later setTextSize
 * call.
 */
package com.solvilix.commons.reader.text;

import android.graphics.Paint;
import android.text.TextPaint;

public class SpanPaint extends TextPaint {

    private float lineSpace;
    private float paraSpace;
    private float spaceWidth;
    private float lineHeight;

    /**
     * Copies only the text size, the typeface and the four spacing values; other paint settings
     * such as color are not taken over.
     */
    public SpanPaint(SpanPaint sp) {
        setTextSize(sp.getTextSize());
        setTypeface(sp.getTypeface());
        lineSpace = sp.getLineSpace();
        paraSpace = sp.getParaSpace();
        lineHeight = sp.getLineHeight();
        spaceWidth = sp.getSpaceWidth();
    }

    public SpanPaint(float lineSpace, float paraSpace, float textSize) {
        setTextSize(textSize);
        this.lineSpace = lineSpace;
        this.paraSpace = paraSpace;
        this.lineHeight = getLineHeight(this);
        // Measuring "a b" minus "ab" gives the width that one space adds between two letters in
        // this font and size.
        this.spaceWidth = measureText("a b") - measureText("ab");
    }

    /**
     * Example: 3 lines of height 20 with lineSpace 4, plus 1 paragraph with paraSpace 10, give
     * 3*20 + 3*4 + 10 = 82. Every line adds lineSpace, the last one included.
     */
    public float countHeight(int lineCount, int paraCount){
        return lineCount * lineHeight + lineCount * lineSpace + paraCount * paraSpace;
    }

    private float getLineHeight(SpanPaint paint){
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full glyph height, and leading is
        // added on top of it.
        return fm.descent - fm.ascent + fm.leading;
    }

    public float getSpaceWidth() {
        return spaceWidth;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public float getParaSpace() {
        return paraSpace;
    }
}
