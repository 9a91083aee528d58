/*
 * Draws a plan-result ring: a full track circle and a clockwise progress arc from the top, with a
 * status icon centered inside and a success or failure caption below it. The icon depends on the
 * plan type read through PlanUtils at construction and on the flag from setPlanStatus, and a false
 * status also switches every paint to the failure colors. startAnimation animates progress from 0
 * to checkedDays over 1.5 seconds, redrawing each frame, and cancelAnimation stops it.
 */
package com.solvilix.biz.plan.cview;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.solvilix.biz.common.util.FontCache;
import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.PlanUtils;
import com.solvilix.biz.plan.common.AppPlanInfo;

public class PlanDetailArcView extends View {

  private int checkedDays;
  private int allDays;
  //已打卡的天数
  private float progress;
  private Paint progressPaint;
  private Paint trackPaint;
  private Paint textPaint;
  private Paint labelPaint;
  private ValueAnimator animator;
  private boolean success;
  private AppPlanInfo planInfo;
  private Bitmap statusIcon;

  public PlanDetailArcView(Context context) {
    this(context, null);
  }

  public PlanDetailArcView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Paints and planInfo are set only in this constructor, which the other constructors delegate
    // to.
    int trackColor = context.getResources().
            getColor(R.color.biz_plan_color_dff_green_444_gray);
    float strokeWidth = getResources().getDimension(R.dimen.width2);
    float countSize = getResources().getDimension(R.dimen.textsize45);
    float countLabelSize = getResources().getDimension(R.dimen.textsize12);
    progressPaint = new Paint();
    trackPaint = new Paint();
    textPaint = new Paint();
    labelPaint = new Paint();
    // 设置已打卡进度画笔
    progressPaint.setAntiAlias(true);
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setColor(0xFF36D1B2);
    progressPaint.setStrokeWidth(strokeWidth);
    progressPaint.setStrokeCap(Paint.Cap.ROUND);

    // 设置计划进度画笔
    trackPaint.setAntiAlias(true);
    trackPaint.setStyle(Paint.Style.STROKE);
    trackPaint.setColor(trackColor);
    trackPaint.setStrokeWidth(strokeWidth);

    labelPaint.setAntiAlias(true);
    labelPaint.setColor(0xFF36D1B2);
    labelPaint.setTextSize(countSize);
    Typeface typeface = FontCache.loadTypeface(getContext(), "012-CAI978.ttf");
    labelPaint.setTypeface(typeface);

    // 设置计划状态文字画笔
    textPaint.setAntiAlias(true);
    textPaint.setColor(0xFF36D1B2);
    textPaint.setTextSize(countLabelSize);

    // Read only here; onDraw uses its planType to pick the status icon, so the type stays fixed
    // for the view's life.
    planInfo = PlanUtils.getPlanInfo(context);
  }

  /**
   * Type 0 maps to the read icons, 1 to sentence and 2 to listen, each in a success or fail
   * variant; any other type leaves statusIcon as it was.
   */
  private void updateStatusIcon(int type) {
    if (success) {
      if (type == 0) {
        statusIcon = loadBitmap(R.drawable.biz_plan_icon_plan_read_success);
      }
      if (type == 2) {
        statusIcon = loadBitmap(R.drawable.biz_plan_listen_success);
      }
      if (type == 1) {
        statusIcon = loadBitmap(R.drawable.biz_plan_sentence_success);
      }
    } else {
      if (type == 0) {
        statusIcon = loadBitmap(R.drawable.biz_plan_icon_plan_read_fail);
      }
      if (type == 2) {
        statusIcon = loadBitmap(R.drawable.biz_plan_listen_fail);
      }
      if (type == 1) {
        statusIcon = loadBitmap(R.drawable.biz_plan_sentence_fail);
      }
    }
  }

  /**
   * The resource must be a bitmap drawable, or the cast throws ClassCastException.
   */
  private Bitmap loadBitmap(int resId) {
    Drawable drawable = getResources().getDrawable(resId);
    return ((BitmapDrawable) drawable).getBitmap();
  }

  public PlanDetailArcView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int paddingLeft = getPaddingLeft();
    int paddingRight = getPaddingRight();
    int paddingTop = getPaddingTop();
    int paddingBottom = getPaddingBottom();

    RectF ovalRect = new RectF();
    ovalRect.left = paddingLeft;
    ovalRect.top = paddingTop;
    ovalRect.right = getWidth() - paddingRight;
    ovalRect.bottom = getHeight() - paddingBottom;

    // 绘制总进度
    canvas.drawArc(ovalRect, 0, 360, false, trackPaint);

    // 绘制已完成进度
    float sweepAngle = progress * 360 / (float) allDays;
    canvas.drawArc(ovalRect, 270, sweepAngle, false, progressPaint);
    // Runs on every draw, so the icon follows the current success flag; the bitmap is reloaded
    // each time.
    updateStatusIcon(planInfo.planType);

    // Centers the icon; half its size is integer-divided first, e.g. a 45 px wide icon at centerX
    // 100 lands at x 78.
    int statusIconX = (int) (ovalRect.centerX() - statusIcon.getWidth() / 2);
    int statusIconY = (int) (ovalRect.centerY() - statusIcon.getHeight() / 2);
    if (success) {
      canvas.drawBitmap(statusIcon, statusIconX, statusIconY, null);
    } else {
      canvas.drawBitmap(statusIcon, statusIconX, statusIconY, null);
    }

    // Measures whichever caption will be drawn, so it can be centered across the ring.
    float labelWidth = textPaint.measureText("计划成功");
    if (!success) {
      labelWidth = textPaint.measureText("计划失败");
    }
    Paint.FontMetrics labelFM = labelPaint.getFontMetrics();
    float gap = getResources().getDimension(R.dimen.padding7);

    Paint.FontMetrics textFM = textPaint.getFontMetrics();
    float textHeight = textFM.descent - textFM.ascent;
    float gap1 = getResources().getDimension(R.dimen.padding3);
    float circleWidth = ovalRect.right - ovalRect.left;
    float padding = (circleWidth - labelWidth) / 2;
    float labelX = ovalRect.left + padding;
    // The caption baseline lies below the icon's bottom by the text height plus gap1, less gap,
    // plus height3; e.g. icon bottom 150, text 20, gap1 4, gap 10, height3 6 gives 170.
    float labelY = statusIconY + statusIcon.getHeight() + textHeight + gap1 - gap + getResources()
            .getDimension(R.dimen.height3);
    if (success) {
      canvas.drawText("计划成功", (int) labelX, (int) labelY, textPaint);
    } else {
      canvas.drawText("计划失败", (int) labelX, (int) labelY, textPaint);
    }
  }

  /**
   * 计划总天数
   */
  public void setAllDays(int allDays) {
    this.allDays = allDays;
    // Redraws so the sweep is recomputed against the new total; it should be positive before
    // drawing.
    invalidate();
  }

  /**
   * 已打卡天数
   */
  public void setCheckedDays(int checkedDays) {
    // No redraw; startAnimation reads this value as its animation target.
    this.checkedDays = checkedDays;
  }

  /**
   * 计划状态
   */
  public void setPlanStatus(boolean success) {
    // Only false changes the paints, to the failure colors; true keeps whatever colors they
    // already hold. Call it before drawing so the icon and caption match.
    this.success = success;
    if (!success) {
      Context context = getContext();
      int enableColor = context.getResources()
              .getColor(R.color.biz_plan_color_fee_white_433_red);
      progressPaint.setColor(0xFFFF9595);
      labelPaint.setColor(0xFFFF9595);
      trackPaint.setColor(enableColor);
      textPaint.setColor(0xFFFF9595);
    }
  }

  /**
   * 进度条动画
   */
  public void startAnimation() {
    float currentFloat = checkedDays;
    // Each call builds a fresh animator from 0 and replaces the field; cancelAnimation acts only
    // on the one stored here.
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

  public void cancelAnimation() {
    // Does nothing if startAnimation has never run.
    if (animator != null) {
      animator.cancel();
    }
  }

  private class FloatEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
      float start = (float) startValue;
      // Linear interpolation of boxed Floats; fraction 0.5 from 0 to 10 gives 5.
      return start + fraction * ((float) endValue - start);
    }
  }

}
