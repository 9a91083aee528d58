/*
 * Shows a machine image with two gears that spin in opposite directions and a coloured bar that
 * fills upward with progress. Construction adds the image and gears as children, sets the enabled
 * look and queues the gear animators. onMeasure derives the bar's area, step size, gear pivots and
 * animation periods from the measured size. onLayout places the gears. setProgress and setEnable
 * change the bar rectangle and its colour.
 */
package com.solvilix.biz.checkin.cview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvilix.biz.checkin.R;

public class TimeMachineView extends FrameLayout {

  private ImageView machineImage;
  private ImageView gearLhs;
  private ImageView gearRhs;
  private boolean enabled;
  private ValueAnimator lhsAnimator;
  private ValueAnimator rhsAnimator;
  private Paint paint;
  private RectF clipRect = new RectF();

  private float progressLeft;
  private float progressTop;
  private float progressRight;
  private float progressBottom;

  /**
   * Progress runs 0 to 21; values 1 to 20 fill in equal steps and 21 fills completely.
   */
  private int maxProgress = 21;
  private int progress;

  private float padding;
  private float stepHeight;

  public TimeMachineView(Context context) {
    this(context, null);
  }

  public TimeMachineView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TimeMachineView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttributes(attrs, defStyle);
  }

  private void initAttributes(AttributeSet attrs, int defStyleAttr) {
    Context context = getContext();
    TypedArray array = null;
    try {
      array = context.obtainStyledAttributes(attrs, R.styleable.biz_checkin_TimeMachineView,
          defStyleAttr, 0);
      paint = new Paint();

      // Added first, so it is the bottom child and is drawn under the gears.
      machineImage = new ImageView(context);
      addView(machineImage, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));

      enabled = array.getBoolean(R.styleable.biz_checkin_TimeMachineView_biz_checkin_enable, false);
      // setEnable needs paint and machineImage, so it runs after both exist; setWillNotDraw(false)
      // is needed for this FrameLayout to get onDraw calls.
      setEnable(enabled);
      setWillNotDraw(false);

      gearLhs = new ImageView(context);
      gearLhs.setImageResource(R.drawable.biz_checkin_ic_gear_lhs);
      addView(gearLhs, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));

      gearRhs = new ImageView(context);
      gearRhs.setImageResource(R.drawable.biz_checkin_ic_gear_rhs);
      addView(gearRhs, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));

      // The clip is recomputed here, in setProgress and in onMeasure.
      updateClip();

      startGearAnimation();
    } finally {
      if (array != null) {
        array.recycle();
      }
    }
  }

  private void startGearAnimation() {
    lhsAnimator = ValueAnimator.ofFloat(0, 360);
    lhsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        gearLhs.setRotation(value);
      }
    });
    lhsAnimator.setInterpolator(new LinearInterpolator());
    lhsAnimator.setRepeatCount(ValueAnimator.INFINITE);

    rhsAnimator = ValueAnimator.ofFloat(360, 0);
    rhsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        gearRhs.setRotation(value);
      }
    });
    rhsAnimator.setInterpolator(new LinearInterpolator());
    rhsAnimator.setRepeatCount(ValueAnimator.INFINITE);

    // Posted so the animators start after construction; onMeasure sets their durations, and
    // onAttachedToWindow skips them once started.
    this.post(new Runnable() {
      @Override public void run() {
        lhsAnimator.start();
        rhsAnimator.start();
      }
    });
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int w = getMeasuredWidth();
    int h = getMeasuredHeight();
    // Fixed fractions of the measured size place the bar; padding and stepHeight split its height
    // into 19 steps. With h = 1000: top 229.1, bottom 503.5, padding 19.9, stepHeight (274.4 -
    // 39.7) / 19 ≈ 12.35.
    progressLeft = 0.41018388f * w;
    progressTop = 0.2291372f * h;
    progressRight = 0.446959f * w;
    progressBottom = 0.50353605f * h;

    // Gear sizes differ, so the left gear's period is scaled to keep the teeth in step
    float ratio = gearLhs.getMeasuredWidth() * 1.0f / gearRhs.getMeasuredWidth();

    padding = 0.019858155f * h;
    stepHeight = (progressBottom - progressTop - padding * 2) / (maxProgress - 2);
    updateClip();

    // Pivots at each gear's centre so setRotation spins it in place.
    gearLhs.setPivotX(gearLhs.getMeasuredWidth() / 2.0f);
    gearLhs.setPivotY(gearLhs.getMeasuredHeight() / 2.0f);

    gearRhs.setPivotX(gearRhs.getMeasuredWidth() / 2.0f);
    gearRhs.setPivotY(gearRhs.getMeasuredHeight() / 2.0f);

    // Example: a 60 px left gear and a 40 px right gear give ratio 1.5, so the left turns once in
    // 4500 ms and the right in 3000 ms.
    lhsAnimator.setDuration((long) (3000f * ratio));
    rhsAnimator.setDuration(3000);
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Restarts animators that onDetachedFromWindow cancelled.
    if (lhsAnimator != null && !lhsAnimator.isStarted()) {
      lhsAnimator.start();
    }
    if (rhsAnimator != null && !rhsAnimator.isStarted()) {
      rhsAnimator.start();
    }
  }

  @Override protected void onDetachedFromWindow() {
    if (lhsAnimator != null) {
      lhsAnimator.cancel();
    }
    if (rhsAnimator != null) {
      rhsAnimator.cancel();
    }
    super.onDetachedFromWindow();
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Children are placed only when the bounds change; gears are centred on fixed fractions of the
    // size, and any other child sits top-left at its measured size.
    if (changed) {
      int w = getMeasuredWidth();
      int h = getMeasuredHeight();

      float gearLhsX = 0.10466761f * w;
      float gearLhsY = 0.8978723f * h;

      float gearRhsX = 0.21216407f * w;
      float gearRhsY = 0.91347516f * h;

      for (int i = 0; i < getChildCount(); i++) {
        View child = getChildAt(i);
        int halfWidth = child.getMeasuredWidth() / 2;
        int halfHeight = child.getMeasuredHeight() / 2;
        if (child == gearLhs) {
          child.layout(
              (int) (gearLhsX - halfWidth),
              (int) (gearLhsY - halfHeight),
              (int) (gearLhsX + halfWidth),
              (int) (gearLhsY + halfHeight));
        } else if (child == gearRhs) {
          child.layout(
              (int) (gearRhsX - halfWidth),
              (int) (gearRhsY - halfHeight),
              (int) (gearRhsX + halfWidth),
              (int) (gearRhsY + halfHeight));
        } else {
          child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
      }
    }
  }

  @Override protected void onDraw(Canvas canvas) {
    // Drawn before children are dispatched, so the machine image covers the rectangle.
    canvas.drawRect(clipRect, paint);
    super.onDraw(canvas);
  }

  public int getProgress() {
    return progress;
  }

  public void setProgress(int progress) {
    // Clamped to range, e.g. 25 becomes 21 and -3 becomes 0.
    if (progress > maxProgress) {
      progress = maxProgress;
    } else if (progress < 0) {
      progress = 0;
    }

    this.progress = progress;

    updateClip();
    invalidate();
  }

  private void updateClip() {
    // 0 gives an empty rectangle and 21 the full one; otherwise the top rises one step per unit.
    // With the numbers above, progress 1 has top 483.7 and 20 has top 249.0, one padding below
    // progressTop.
    if (progress == 0) {
      clipRect.set(progressLeft, progressTop, progressLeft, progressTop);
    } else if (progress == maxProgress) {
      clipRect.set(progressLeft, progressTop, progressRight, progressBottom);
    } else {
      clipRect.set(progressLeft, progressBottom - padding - (progress - 1) * stepHeight,
          progressRight, progressBottom);
    }
  }

  public void setEnable(boolean enable) {
    // Swaps the machine drawable and bar colour, green when enabled, gray otherwise.
    this.enabled = enable;
    Resources res = getResources();
    machineImage.setImageResource(enable
        ? R.drawable.biz_checkin_ic_machine_enable
        : R.drawable.biz_checkin_ic_machine_disable);
    int color = res.getColor(enable
        ? R.color.biz_checkin_color_ce5_green
        : R.color.biz_checkin_color_bbc_gray);
    paint.setColor(color);
    invalidate();
  }
}
