/*
 * Draws a circular progress ring: a background circle, a centered "progress/max" label, and a
 * clockwise arc from twelve o'clock with rounded ends made from two filled half-discs. Only the
 * two-argument constructor reads styled attributes into the fields; the setters change them, and
 * onDraw reads all of them on each pass.
 */
package com.solvilix.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.solvilix.reader.R;

public class RoundProgressBar extends View {
	private Paint textPaint = new Paint();
	private Paint backPaint = new Paint();
	private Paint frontPaint = new Paint();

	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private float maxValue;
	private float finishedProgress;
	private float radius;

	/**
	 * Reads no styled attributes, so colors, sizes, max and radius keep Java's default of zero;
	 * radius has no setter.
	 */
	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 按样式属性下标读取: 0 圆环色, 1 进度色, 2 圆环宽度, 3 文字色, 4 文字大小, 5 最大值, 6 进度, 7 半径
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = mTypedArray.getColor(0, 0xFFFF0000);
        roundProgressColor = mTypedArray.getColor(1, 0xFF00FF00);
        textColor = mTypedArray.getColor(3, 0xFF00FF00);
        textSize = mTypedArray.getDimension(4, 15);
        roundWidth = mTypedArray.getDimension(2, 5);
        maxValue = mTypedArray.getDimension(5, 100);
        finishedProgress = mTypedArray.getDimension(6, 0);
        radius = mTypedArray.getDimension(7, 100);

        mTypedArray.recycle();
    }

    public RoundProgressBar(Context context) {
        super(context);
    }

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// The integer division happens before the float conversion, so a width of 201 pixels gives
		// a center of 100.
		float centerX = getWidth() / 2; // 圆心x坐标
		float centerY = getHeight() / 2; // 圆心y坐标

		/* 绘制背景圆环 */
		backPaint.setAntiAlias(true); // 消除锯齿
		backPaint.setColor(roundColor); // 设置背景圆颜色
		backPaint.setStyle(Paint.Style.STROKE);
		backPaint.setAntiAlias(true);
		backPaint.setStrokeWidth(roundWidth); // 设置圆环的宽度

		canvas.drawCircle(centerX, centerY, radius, backPaint); // 画出圆环

		/* 绘制进度条上的文字 */
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(0);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// Truncated to an int and used only to choose the drawing branch: 37 of 100 gives 37,
		// while 0.5 of 100 gives 0 and no arc is drawn.
		int percent = (int) (finishedProgress / maxValue * 100); // 中间的进度百分比

		textPaint.setTextAlign(Paint.Align.CENTER); // 居中绘制
		// Moving the baseline down by half the text size places the label roughly on the vertical
		// center; both numbers are truncated, so 12.7 of 100 shows "12/100".
		canvas.drawText(((int) finishedProgress) + "/" + (int) maxValue, centerX, centerY + textSize / 2f, textPaint);

		/* 绘制当前进度 */
		frontPaint.setStyle(Paint.Style.STROKE);
		frontPaint.setAntiAlias(true); // 消除锯齿
		frontPaint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		frontPaint.setColor(roundProgressColor); // 设置进度的颜色

		// At exactly 100 a full circle is drawn with no caps; values above 100 take the arc
		// branch.
		if (percent == 100) {
			// 当整体绘制完成时
			canvas.drawCircle(centerX, centerY, radius, frontPaint);
		} else if (percent != 0) {

			RectF progressOval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
			// Shortens the sweep by twice the angle that half the stroke subtends at the radius,
			// to leave room for the caps. With a stroke of 10 and a radius of 100 this is about
			// 5.72 degrees, so 50 percent sweeps 174.28 degrees.
			float sweepAngle = (float) (360 * (finishedProgress / maxValue) - 2 * Math.atan2(roundWidth / 2, radius) * 180 / Math.PI);
			/**
			 * 画进度百分比
			 */
			canvas.drawArc(progressOval, -90, sweepAngle + 1, false, frontPaint);

			/* 起始画半圆 */
			// 确定左,右,上,下边界
			float left = centerX - roundWidth / 2f + 1;
			float right = centerX + roundWidth / 2f + 1;
			float top = centerY - radius - roundWidth / 2f;
			float bottom = centerY - radius + roundWidth / 2f;
			frontPaint.setStyle(Paint.Style.FILL);
			RectF startOval = new RectF(left, top, right, bottom);
			// Start cap: a disc one stroke wide, centered on the ring's top point, with angles 90
			// to 270 filling its left half.
			canvas.drawArc(startOval, 90, 180, true, frontPaint);

			/* 当前进度半圆 */
			// 确定左,右,上,下边界
			left = (float) (centerX + radius * Math.cos(Math.toRadians(90 - sweepAngle)) - roundWidth / 2f);
			right = (float) (centerX + radius * Math.cos(Math.toRadians(90 - sweepAngle)) + roundWidth / 2f);
			top = (float) (centerY - radius * Math.sin(Math.toRadians(90 - sweepAngle)) - roundWidth / 2f);
			bottom = (float) (centerY - radius * Math.sin(Math.toRadians(90 - sweepAngle)) + roundWidth / 2f);
			RectF endOval = new RectF(left, top, right, bottom);
			// Starting at sweepAngle - 90 fills the half of the disc that faces forward along the
			// clockwise travel.
			canvas.drawArc(endOval, sweepAngle - 90, 180, true, frontPaint);
		}
	}

	public float getProgress() {
		return finishedProgress;
	}

	public void setProgress(float progress) {
		finishedProgress = progress;
		postInvalidate();
	}

	public void setProgressColor(int frontColor, int backColor) {
		this.roundColor = backColor;
		this.roundProgressColor = frontColor;
		postInvalidate();
	}

	public float getMax() {
		return maxValue;
	}

	/**
	 * Does not request a redraw, so the new maximum appears on the next draw.
	 */
	public void setMax(float max) {
		this.maxValue = max;
	}
}
