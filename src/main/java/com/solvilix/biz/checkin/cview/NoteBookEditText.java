/*
 * Draws four ruled lines under a TextView's first four lines, showing a fixed four-line
 * placeholder until the first draw has measured them. Text set before then is held in pendingText;
 * the first onDraw caches the line rectangles, then applies the held text, and later draws reuse
 * the cache.
 */
package com.solvilix.biz.checkin.cview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solvilix.biz.checkin.R;

import java.util.ArrayList;
import java.util.List;

public class NoteBookEditText extends TextView {

  private List<Rect> lineBounds = new ArrayList<>();
  private Paint paint;
  private boolean initialized = false;
  private CharSequence pendingText;

  public NoteBookEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
    setText("对努力的自己，我想说......\n \n \n");
  }

  private void initPaint() {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(getResources().getColor(R.color.color_base_line1));
    paint.setStrokeWidth(1);
  }

  // Until the ruled lines have been measured, the placeholder text is shown and the real text is kept aside
  @Override public void setText(CharSequence text, BufferType type) {
    if (!initialized) {
      pendingText = text;
      text = "对努力的自己，我想说......\n \n \n";
    }
    super.setText(text, type);
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    for (int i = 0; i < 4; i++) {
      Rect rect;
      if (!initialized) {
        rect = new Rect();
        getLineBounds(i, rect);
        lineBounds.add(rect);
        // Each rule sits half the text size below the line's centre, or at the line bottom if that
        // is higher.
        rect.bottom = (int) Math.min(rect.centerY() + getTextSize() / 2, rect.bottom);
      } else {
        rect = lineBounds.get(i);
      }
      canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
    }
    if (!initialized) {
      initialized = true;
      setText(pendingText);
    } else {
      initialized = true;
    }
  }
}
