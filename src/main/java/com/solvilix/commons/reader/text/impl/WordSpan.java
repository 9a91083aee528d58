/*
 * A text span for one word that carries its word offset within the sentence, a selection flag and
 * an optional dashed underline. draw layers the pressed background when selected, then the
 * underline, then the text drawn by the superclass. copy duplicates all of this state, so copied
 * lines keep their selection and styling.
 */
package com.solvilix.commons.reader.text.impl;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvilix.commons.reader.text.Span;
import com.solvilix.commons.reader.text.SpanPaint;
import com.solvilix.commons.reader.text.TextSpan;
import com.solvilix.reader.commons.R;

public class WordSpan extends TextSpan {

  private boolean select; //选中状态
  private boolean drawUnderLine;
  private int underLineColor = Color.RED;

  /**
   * Word index within the sentence, matched against phrase annotations when a touch listener looks
   * for a word group.
   */
  public int offset;

  public WordSpan(String t, int offset) {
    super(t);
    this.offset = offset;
  }

  public void drawBackground(float left, float top, float right, float bottom, Canvas c, SpanPaint p,
                             View v) {
    if (isSelect()) {
      Drawable e = v.getResources().getDrawable(R.drawable.bg_span_press);
      // The pressed drawable is spread 1 px beyond the span's bounds on every side.
      e.setBounds((int) (left - 1), (int) (top - 1), (int) (right + 1), (int) (bottom + 1));
      e.draw(c);
    }
  }

  /**
   * A 5 px dash and 5 px gap; the path is shared by every instance and reset before each use.
   */
  private static final DashPathEffect EFFECT = new DashPathEffect(new float[]{5, 5}, 0);
  private static final Path path = new Path();

  public void drawUnderLine(float left, float top, float right, float bottom, Canvas c, SpanPaint p,
                            View v) {
    // The paint is shared with the text drawing, so colour, effect and style are saved here and
    // restored afterwards, or the text would come out dashed and in the underline colour.
    final int cc = p.getColor();
    final PathEffect effect = p.getPathEffect();
    final Paint.Style style = p.getStyle();

    p.setColor(getUnderLineColor());
    p.setPathEffect(EFFECT);
    p.setStyle(Paint.Style.STROKE);

    path.reset();

    // With Paint's negative ascent, top minus ascent is the baseline, so the line sits 2 px below
    // it; for example, top 100 and ascent -20 give y 122.
    path.moveTo(left, top - p.ascent() + 2);
    path.lineTo(right, top - p.ascent() + 2);

    c.drawPath(path, p);

    p.setStyle(style);
    p.setPathEffect(effect);

    p.setColor(cc);
  }

  @Override
  public void draw(float left, float top, float right, float bottom, Canvas c, SpanPaint p, View v) {
    drawBackground(left, top, right, bottom, c, p, v);
    if (drawUnderLine) {
      drawUnderLine(left, top, right, bottom, c, p, v);
    }
    // The text is drawn last so that it sits above the background and the underline.
    super.draw(left, top, right, bottom, c, p, v);
  }

  @Override
  public boolean isClickable() {
    return true;
  }

  @Override
  public Span copy() {
    WordSpan span = new WordSpan(this.text, offset);
    span.sentId = this.sentId;
    span.width = this.width;
    span.select = this.select;
    span.drawUnderLine = this.drawUnderLine;
    span.underLineColor = this.underLineColor;
    return span;
  }

  public boolean isSelect() {
    return select;
  }

  public void setSelect(boolean select) {
    this.select = select;
  }

  public boolean isDrawUnderLine() {
    return drawUnderLine;
  }

  public void setDrawUnderLine(boolean drawUnderLine) {
    this.drawUnderLine = drawUnderLine;
  }

  public int getUnderLineColor() {
    return underLineColor;
  }

  public void setUnderLineColor(int underLineColor) {
    this.underLineColor = underLineColor;
  }
}
