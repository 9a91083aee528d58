/*
 * Holds the one set of Paint objects and spacing values used to draw article text. The instance is
 * built on the first getInstance call, reading the saved size level under text_size_key (default
 * 2) and deriving text size, indent and line spacing from it. setTextSizeLevel recomputes those
 * values, sets the new size on the four text paints and saves the level, so callers holding these
 * paints see the change.
 */
package com.solvilix.reader.session;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.Typeface;

import com.solvilix.biz.common.util.DensityUtils;
import com.solvilix.biz.common.util.FontCache;

public class TextStyle {

    /*Singleton for Text style used to render article*/
    private static class InstanceHolder {

        /**
         * The JVM initializes this holder class on first access, so the instance is created once,
         * when getInstance is first called.
         */
        private static final TextStyle instance = new TextStyle();

    }

    public static final TextStyle getInstance() {


        return InstanceHolder.instance;

    }

    private Paint textPaint;

    private Paint colorPaint;

    private Paint strokePaint;

    private Paint boldPaint;

    private Paint dashPaint;

    private int textColor;

    private int strokeColor;

    private int textSizeLevel;

    /**
     * Indent of the first paragraph
     */
    private float indent = 15;

    /**
     * Every branch of the size switch sets indent and lineSpacing, so the constructor always
     * replaces these initial values.
     */
    private float lineSpacing = 50;

    private TextStyle() {

        float textSize;

        Typeface typeface = FontCache.loadTypeface(AppContext.getContext(), "NotoSerif-Regular.ttf");

        textSizeLevel = ReaderPrefs.getInt(AppContext.getContext(), "text_size_key", 2);


        // Level 1 gives 16sp, indent 13, spacing 45; level 2 gives 18sp, 15, 55; level 3 gives
        // 20sp, 17, 60. Any other level gets 18sp and indent 15 like level 2 but spacing 40, so a
        // stored 0 gives tighter lines than level 2.
        switch (textSizeLevel) {
            case 1:
                textSize = DensityUtils.spToPx(AppContext.getContext(), 16);
                indent = 13;
                lineSpacing = 45;
                break;
            case 2:
                textSize = DensityUtils.spToPx(AppContext.getContext(), 18);
                indent = 15;
                lineSpacing = 55;
                break;
            case 3:
                textSize = DensityUtils.spToPx(AppContext.getContext(), 20);
                indent = 17;
                lineSpacing = 60;
                break;
            default:
                textSize = DensityUtils.spToPx(AppContext.getContext(), 18);
                indent = 15;
                lineSpacing = 40;
        }

        textColor = Color.BLACK;

        strokeColor = Color.WHITE;

        int strokeWidth = DensityUtils.dpToPx(AppContext.getContext(), 1.0f);

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(typeface);

        // Unlike textPaint and boldPaint, no typeface is set, so it draws with the default one.
        colorPaint = new Paint();
        colorPaint.setTextSize(textSize);
        colorPaint.setColor(textColor);
        colorPaint.setAntiAlias(true);

        // White 1dp outline, drawn as a stroke rather than filled.
        strokePaint = new Paint();
        strokePaint.setTextSize(textSize);
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        
        boldPaint = new Paint();
        boldPaint.setTextSize(textSize);
        boldPaint.setColor(textColor);
        boldPaint.setAntiAlias(true);
        boldPaint.setFakeBoldText(true);
        boldPaint.setTypeface(typeface);

        // Dashes 5 on and 3 off, starting at phase 0.
        PathEffect effect = new DashPathEffect(new float[] { 5, 3 }, 0);

        // No text size or color is set here and setTextSizeLevel leaves it alone, so it only draws
        // dashed strokes in the Paint's default color.
        dashPaint = new Paint();
        dashPaint.setStyle(Style.STROKE);
        dashPaint.setStrokeWidth(strokeWidth);
        dashPaint.setPathEffect(effect);
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public Paint getColorPaint() {
        return colorPaint;
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public Paint getBoldPaint() {
        return boldPaint;
    }
    
    public Paint getDashPaint() {
        return dashPaint;
    }

    public float getSpaceWidth() {
        // Widens the measured space by 20 percent; a 10px space gives 12px.
        return (float)(textPaint.measureText(" ") * 1.2);
    }

    public float getTextHeight() {
        FontMetrics mertics = textPaint.getFontMetrics();
        // ascent is negative, so the difference is the full line height: ascent -14 and descent 4
        // give 18.
        return mertics.descent - mertics.ascent;
    }

    public float getIndent() {
        return indent;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setTextSizeLevel(int textSizeLevel) {
        this.textSizeLevel = textSizeLevel;

        float v;

        // Same table as the constructor; the two must give the same values for a level.
        switch (textSizeLevel) {
            case 1:
                v = DensityUtils.spToPx(AppContext.getContext(), 16);
                indent = 13;
                lineSpacing = 45;
                break;
            case 2:
                v = DensityUtils.spToPx(AppContext.getContext(), 18);
                indent = 15;
                lineSpacing = 55;
                break;
            case 3:
                v = DensityUtils.spToPx(AppContext.getContext(), 20);
                indent = 17;
                lineSpacing = 60;
                break;
            default:
                v = DensityUtils.spToPx(AppContext.getContext(), 18);
                indent = 15;
                lineSpacing = 40;
                break;
        }

        textPaint.setTextSize(v);
        colorPaint.setTextSize(v);
        strokePaint.setTextSize(v);
        boldPaint.setTextSize(v);

        // Saved so the next time the singleton is built it starts at this level.
        ReaderPrefs.putInt(AppContext.getContext(), "text_size_key", textSizeLevel);
    }

    public int getTextSizeLevel() {
        return textSizeLevel;
    }

}
