/*
 * Draws a circular check-in progress ring: a full track circle, a clockwise arc from the top whose
 * sweep is progress measured against allDays, and the checked-day count with a fixed label
 * centered inside. Callers set allDays and checkedDays, then call startAnimation, which drives
 * progress from 0 up to checkedDays over 1.5 seconds and redraws on each frame.
 */
package com.solvilix.biz.plan.cview;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.solvilix.biz.common.util.FontCache;
import com.solvilix.biz.plan.R;

public class PlanCheckinArcView extends View {

  private int checkedDays;
  private int allDays;
  //已打卡的天数
  private float progress;
  private Paint progressPaint;
  private Paint trackPaint;
  private Paint countPaint;
  private Paint labelPaint;
  private ValueAnimator animator;

  public PlanCheckinArcView(Context context) {
    this(context, null);
  }

  public PlanCheckinArcView(Context context, AttributeSet attrs, int defStyleAttr) {
    // Paints are created only in this constructor, which the other constructors delegate to.
    super(context, attrs, defStyleAttr);
    int trackColor = context.getResources().
            getColor(R.color.biz_plan_color_dff_green_444_gray);
    float strokeWidth = getResources().getDimension(R.dimen.width2);
    float countSize = getResources().getDimension(R.dimen.textsize45);
    float countLabelSize = getResources().getDimension(R.dimen.textsize12);

    progressPaint = new Paint();
    trackPaint = new Paint();
    countPaint = new Paint();
    labelPaint = new Paint();

    // 设置已打卡进度画笔
    progressPaint.setAntiAlias(true);
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setColor(0xFF36D1B2);
    progressPaint.setStrokeWidth(strokeWidth);
    progressPaint.setStrokeCap(Paint.Cap.ROUND);

    // 设计计划进度画笔
    trackPaint.setAntiAlias(true);
    trackPaint.setStyle(Paint.Style.STROKE);
    trackPaint.setColor(trackColor);
    trackPaint.setStrokeWidth(strokeWidth);

    // 设置已完成天数画笔
    countPaint.setAntiAlias(true);
    countPaint.setColor(0xFF36D1B2);
    countPaint.setTextSize(countSize);
    Typeface typeface = FontCache.loadTypeface(getContext(), "012-CAI978.ttf");
    countPaint.setTypeface(typeface);

    // 设计已完成标签画笔
    labelPaint.setAntiAlias(true);
    labelPaint.setColor(0xFF36D1B2);
    labelPaint.setFakeBoldText(true);
    labelPaint.setTextSize(countLabelSize);
  }

  public PlanCheckinArcView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int paddingLeft = getPaddingLeft();
    int paddingRight = getPaddingRight();
    int paddingTop = getPaddingTop();
    int paddingBottom = getPaddingBottom();

    // The ring fills the padded content box, so a non-square box gives an ellipse; the stroke is
    // centered on this rectangle's edge.
    RectF ovalRect = new RectF();
    ovalRect.left = paddingLeft;
    ovalRect.top = paddingTop;
    ovalRect.right = getWidth() - paddingRight;
    ovalRect.bottom = getHeight() - paddingBottom;

    // 绘制总进度
    canvas.drawArc(ovalRect, 0, 360, false, trackPaint);

    // 绘制已完成进度
    float sweepAngle = progress * 360 / (float) allDays;
    // Angle 270 is 12 o'clock, since Android measures clockwise from 3 o'clock; e.g. progress 15
    // of allDays 30 sweeps 180 degrees down to 6 o'clock. allDays must be positive for a finite
    // sweep.
    canvas.drawArc(ovalRect, 270, sweepAngle, false, progressPaint);

    float countWidth = countPaint.measureText(String.valueOf(checkedDays));
    Paint.FontMetrics countFM = countPaint.getFontMetrics();
    float countHeight = countFM.descent - countFM.ascent;
    float gap = getResources().getDimension(R.dimen.padding7);
    int countX = (int) (ovalRect.centerX() - countWidth / 2);
    // The baseline is the center plus half the font's ascent-to-descent height, minus gap, so the
    // digits sit slightly above the middle; e.g. height 60, centerY 100, gap 10 gives 120.
    int countY = (int) (countHeight / 2 + ovalRect.centerY() - gap);
    canvas.drawText(String.valueOf(checkedDays), countX, countY, countPaint);

    float labelWidth = labelPaint.measureText("已完成");
    Paint.FontMetrics labelFM = labelPaint.getFontMetrics();
    float labelHeight = labelFM.descent - labelFM.ascent;
    float gap1 = getResources().getDimension(R.dimen.padding3);
    float circleWidth = ovalRect.right - ovalRect.left;
    // Half the leftover width beside the label, so labelX equals centerX minus half the label
    // width.
    float padding = (circleWidth - labelWidth) / 2;
    float labelX = ovalRect.left + padding;
    // The label baseline follows the count's baseline by the label height plus gap1, so the label
    // sits just under the number.
    float labelY = countY + labelHeight + gap1;
    canvas.drawText("已完成", (int) labelX, (int) labelY, labelPaint);
  }

  /**
   * 计划总天数
   */
  public void setAllDays(int allDays) {
    this.allDays = allDays;
    // Redraws at once so the arc is rescaled against the new total.
    invalidate();
  }

  /**
   * 已打卡天数
   */
  public void setCheckedDays(int checkedDays) {
    // No redraw here; startAnimation reads this value once as its target, so set it before
    // starting.
    this.checkedDays = checkedDays;
  }

  /**
   * 进度条动画
   */
  public void startAnimation() {
    float currentFloat = checkedDays;
    // A running animation is cancelled first so two animators never write progress together.
    if (animator != null) {
      animator.cancel();
    }
    animator = ValueAnimator.ofObject(new FloatEvaluator(), 0.0F, currentFloat);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        invalidate();
      }
    });
    animator.setDuration(1500);
    animator.start();
  }

  private class FloatEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
      float start = (float) startValue;
      // Linear interpolation of boxed Floats; e.g. fraction 0.25 between 0 and 20 gives 5.
      return start + fraction * ((float) endValue - start);
    }
  }

}
