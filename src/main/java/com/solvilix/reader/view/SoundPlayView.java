/*
 * Draws a round progress ring with a two-bar pause icon in the middle. onDraw paints a full
 * background disc, then a pie wedge from 12 o'clock for progress out of maxProgress. An inner disc
 * then hides all of the wedge except a ring ringWidth thick. setProgress redraws at once, while
 * setMaxProgress only stores the total, which takes effect at the next draw.
 */
package com.solvilix.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solvilix.reader.R;

public class SoundPlayView extends View {

  private long progress;
  private long maxProgress;
  private RectF arcRect;
  private Paint paint;
  private Context context;
  private float barWidth;
  private float barGap;
  private float ringWidth;
  private Rect pauseRect;

  public SoundPlayView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    arcRect = new RectF();
    pauseRect = new Rect();
    paint = new Paint();

    // Ring thickness, bar width and bar gap all come from the same dimension resource.
    ringWidth = getResources().getDimension(R.dimen.width1);
    barWidth = getResources().getDimension(R.dimen.width1);
    barGap = getResources().getDimension(R.dimen.width1);

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int width = getWidth();
    int height = getHeight();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    arcRect.left = 0;
    arcRect.top = 0;
    arcRect.right = width;
    arcRect.bottom = height;

    paint.setColor(getResources().getColor(R.color.color_eee_white));
    // Radii use only the width while the arc uses the full bounds, so the ring lines up only on a
    // square view.
    canvas.drawCircle(width / 2f, height / 2f, width / 2f, paint);

    paint.setColor(context.getResources().getColor(R.color.color_298_green));
    // The sweep is the progress fraction of 360 degrees: progress 30 of 120 gives 90 degrees, a
    // quarter ring. If maxProgress is still 0, the float division gives NaN or infinity instead of
    // a fraction.
    canvas.drawArc(arcRect, -90, 360 * ((float) progress / (float) maxProgress), true, paint);

    paint.setColor(context.getResources().getColor(R.color.color_eee_white));
    canvas.drawCircle(width / 2f, height / 2f, width / 2f - ringWidth, paint);

    paint.setColor(getResources().getColor(R.color.color_234_blue));
    // The two bars sit on either side of the center, barGap apart, and cover the middle third of
    // the height; with height 60, integer division gives top 20 and bottom 40.
    pauseRect.right = (int) (width / 2 - barGap / 2f);
    pauseRect.left = (int) (pauseRect.right - barWidth);
    pauseRect.top = height / 3;
    pauseRect.bottom = height / 3 * 2;
    canvas.drawRect(pauseRect, paint);
    pauseRect.left = (int) (width / 2 + barGap / 2f);
    pauseRect.right = (int) (pauseRect.left + barWidth);
    pauseRect.top = height / 3;
    pauseRect.bottom = height / 3 * 2;
    canvas.drawRect(pauseRect, paint);
  }

  public void setMaxProgress(long max) {
    maxProgress = max;
  }

  public void setProgress(long cur) {
    progress = cur;
    this.invalidate();
  }

  public void reset() {
    setProgress(0);
  }
}
