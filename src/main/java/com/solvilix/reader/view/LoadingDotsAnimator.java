/*
 * Draws three dots in a row and pulses them with staggered scale animations. setView must be
 * called before drawing or animating, since size and redraws go through the view. initAnimators
 * creates the animators and starts them at once. Their updates write into the shared scales array
 * and post an invalidate, so the next draw uses the new sizes. applyCommand then starts, ends or
 * cancels those animators.
 */
package com.solvilix.reader.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoadingDotsAnimator {

  private View view;
  private List<Animator> animators;
  /**
   * Current scale of each dot, left to right; the animators write it and draw reads it.
   */
  private float[] scales = {1f, 1f, 1f};

  public void setView(View view) {
    this.view = view;
  }

  public int getViewWidth() {
    return view.getWidth();
  }

  public int getViewHeight() {
    return view.getHeight();
  }

  public void invalidateView() {
    view.postInvalidate();
  }

  public void initAnimators() {
    animators = createAnimators();
  }

  public void draw(Canvas canvas, Paint paint) {
    float circleSpacing = 4;
    // Three diameters plus two gaps fill the shorter side. For a 100 by 40 view the radius is (40
    // - 8) / 6, about 5.33, and x is 50 - (10.67 + 4), about 35.33. The centers then fall near
    // 35.33, 50 and 64.67, with the middle dot centered.
    float radius = ((Math.min(getViewWidth(), getViewHeight()) - circleSpacing * 2) / 6);
    float x = getViewWidth() / 2 - (radius * 2 + circleSpacing);
    float y = getViewHeight() / 2;

    for (int i = 0; i < 3; i++) {
      // Each dot is drawn at the origin after a translate and scale, so it shrinks about its own
      // center; save and restore keep the transforms from adding up.
      canvas.save();
      float translateX = x + radius * 2 * i + circleSpacing * i;
      canvas.translate(translateX, y);
      float scale = scales[i];
      canvas.scale(scale, scale);
      canvas.drawCircle(0, 0, radius, paint);
      canvas.restore();
    }
  }

  public List<Animator> createAnimators() {
    List<Animator> animators = new ArrayList<>();
    int[] delays = new int[]{0, 120, 240};
    for (int i = 0; i < 3; i++) {
      final int index = i;
      // Each dot shrinks to 0.3 and grows back over 750 ms, repeating forever, with a 120 ms
      // stagger so the pulse travels left to right.
      ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
      scaleAnim.setDuration(750);
      scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
      scaleAnim.setStartDelay(delays[i]);
      scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          scales[index] = (float) animation.getAnimatedValue();
          invalidateView();
        }
      });

      scaleAnim.start();
      animators.add(scaleAnim);
    }
    return animators;
  }

  public void applyCommand(AnimationCommand command) {
    if (animators != null) {
      int size = animators.size();
      for (int i = 0; i < size; i++) {
        Animator animator = animators.get(i);
        boolean isRunning = animator.isRunning();
        switch (command) {
          case START:
            // START only starts animators that are not running, so a second START does not restart
            // them; before initAnimators, every command does nothing.
            if (!isRunning) {
              animator.start();
            }
            break;
          case END:
            if (isRunning) {
              animator.end();
            }
            break;
          case CANCEL:
            if (isRunning) {
              animator.cancel();
            }
            break;
        }
      }
    }
  }

  public enum AnimationCommand {
    START, END, CANCEL
  }
}
