/*
 * Draws a round progress ring in its own color pair, with a right-pointing triangle in the middle.
 * The ring is built from a full disc, a progress wedge from 12 o'clock, and an inner disc that
 * leaves a ring ringWidth thick. setProgress redraws, and reset empties the wedge.
 */
package com.solvilix.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solvilix.reader.R;

public class SoundStopView extends View {

  private RectF arcRect;
  private Context context;
  private long progress;
  private long maxProgress;
  private Paint paint;
  private Path stopPath;
  private float ringWidth;

  public SoundStopView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    paint = new Paint();
    arcRect = new RectF();
    stopPath = new Path();

    ringWidth = getResources().getDimension(R.dimen.width1);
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

    paint.setColor(getResources().getColor(R.color.color_7ca_green));
    canvas.drawCircle(width / 2f, height / 2f, width / 2f, paint);

    paint.setColor(context.getResources().getColor(R.color.color_298_green));
    // The sweep is progress over maxProgress times 360 degrees, so maxProgress should hold a
    // positive value before any progress is shown.
    canvas.drawArc(arcRect, -90, 360 * ((float) progress / (float) maxProgress), true, paint);

    paint.setColor(context.getResources().getColor(R.color.color_7ca_green));
    canvas.drawCircle(width / 2f, height / 2f, width / 2f - ringWidth, paint);

    paint.setColor(getResources().getColor(R.color.color_234_blue));
    stopPath.reset();
    // The triangle's points use integer division: for a 60 by 60 view they are (24, 20), (40, 30)
    // and (24, 40), so it points right with its tip at the vertical center.
    stopPath.moveTo(width / 5 * 2, height / 3);
    stopPath.lineTo(width / 3 * 2, height / 2);
    stopPath.lineTo(width / 5 * 2, height / 3 * 2);
    stopPath.close();
    canvas.drawPath(stopPath, paint);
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
