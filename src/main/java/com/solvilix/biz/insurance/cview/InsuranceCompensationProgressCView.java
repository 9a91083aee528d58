/*
 * Draws a four-step horizontal progress track: four filled circles on one line, a connector
 * between them and a text label under each. onMeasure sets the height and works out the four node
 * x positions that onDraw uses. Each draw first paints every node, the full connector and all
 * labels in the base colour, then repaints the steps reached in the active colour. setStatus
 * stores the step value and invalidates the view, so the next draw shows it.
 */
package com.solvilix.biz.insurance.cview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solvilix.R;

public class InsuranceCompensationProgressCView extends View {

    /**
     * Starts at -1, which matches none of 33, 34, 35 or 37, so until setStatus is called all four
     * steps are drawn in the active colour.
     */
    private int status = -1;

    private Paint linePaint;
    private Paint textPaint;

    private float nodeRadius;
    private float textY;
    private float nodeY;
    private float labelOffset;
    private float firstNodeX;
    private float secondNodeX;
    private float thirdNodeX;
    private float lastNodeX;

    private int textColor;
    private int activeColor;

    public InsuranceCompensationProgressCView(Context context) {
        super(context);
        init();
    }

    public InsuranceCompensationProgressCView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InsuranceCompensationProgressCView(Context context, AttributeSet attrs,
                                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        // The stroke width sets how thick the connector line is, and Style.FILL makes the circles
        // solid.
        linePaint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.width1));
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(getResources().getDimension(R.dimen.textsize15));

        nodeRadius = getContext().getResources().getDimension(R.dimen.width3);
        labelOffset = getContext().getResources().getDimension(R.dimen.width5);

        textColor = getResources().getColor(R.color.color_base_text3);
        activeColor = getResources().getColor(R.color.color_298_green_186_green);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Height is the circle diameter, plus the gap to the label, plus the full font height;
        // fontMetrics.top is negative, so bottom - top is positive.
        final int height = (int) (nodeRadius * 2 + labelOffset + fontMetrics.bottom
                - fontMetrics.top);
        setMeasuredDimension(width, height);

        float firstLabelLength =
                textPaint.measureText("提交信息"
                        .substring(0, 2));
        float lastLabelLength =
                textPaint.measureText("理赔结束"
                        .substring(2, 4));

        // The local first and last values are offset by nodeRadius and corrected below. The stored
        // first node therefore sits at the width of its label's first two characters, and the last
        // at width minus its label's last two characters.
        float firstNodeX = firstLabelLength - nodeRadius;
        float lastNodeX = width - lastLabelLength + nodeRadius;
        float internalX = lastNodeX - nodeRadius - (firstNodeX + nodeRadius);
        // Three equal gaps between the first and last node centres give even spacing; for width
        // 600 with 60 px label halves, the nodes sit at 60, 220, 380 and 540.
        float gap = internalX / 3;

        // Setting nodeY to the radius puts the top of each circle at the top of the view.
        this.nodeY = nodeRadius;
        this.firstNodeX = firstNodeX + nodeRadius;
        this.secondNodeX = this.firstNodeX + gap;
        this.thirdNodeX = this.secondNodeX + gap;
        this.lastNodeX = lastNodeX - nodeRadius;

        // textY is the top of the label row, which drawLabel turns into a baseline.
        this.textY = nodeRadius * 2 + labelOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawInactiveNodes(canvas);
        drawProgress(status, canvas);
    }

    private void drawInactiveNodes(Canvas canvas) {
        linePaint.setColor(textColor);
        textPaint.setColor(textColor);

        drawNode(canvas, firstNodeX, nodeY, linePaint);
        drawNode(canvas, secondNodeX, nodeY, linePaint);
        drawNode(canvas, thirdNodeX, nodeY, linePaint);
        drawNode(canvas, lastNodeX, nodeY, linePaint);

        drawConnector(canvas, firstNodeX, nodeY, lastNodeX, nodeY, linePaint);

        // Each label starts left of its node by the width of its first two characters, so the
        // first label begins at x 0, and a label of equally wide characters is centred under its
        // node.
        float firstLabelX = this.firstNodeX
                - textPaint.measureText("提交信息"
                .substring(0, 2));
        float secondLabelX = this.secondNodeX
                - textPaint.measureText("正在审核"
                .substring(0, 2));
        float thirdLabelX = this.thirdNodeX
                - textPaint.measureText("审核成功"
                .substring(0, 2));
        float lastLabelX = this.lastNodeX
                - textPaint.measureText("理赔结束"
                .substring(0, 2));

        drawLabel(canvas, firstLabelX, this.textY, textPaint, "提交信息");
        drawLabel(canvas, secondLabelX, this.textY, textPaint, "正在审核");
        drawLabel(canvas, thirdLabelX, this.textY, textPaint, "审核成功");
        drawLabel(canvas, lastLabelX, this.textY, textPaint, "理赔结束");
    }

    // Highlights the steps reached; 37 highlights none, 33/34/35 stop after the first/second/third step
    private void drawProgress(int status, Canvas canvas) {

        // The base drawing in onDraw has already run, so status 37 leaves every step in the base
        // colour.
        if (status == 37){
            return;
        }

        linePaint.setColor(activeColor);
        textPaint.setColor(activeColor);

        float firstLabelX = this.firstNodeX
                - textPaint.measureText("提交信息"
                .substring(0, 2));
        float secondLabelX = this.secondNodeX
                - textPaint.measureText("正在审核"
                .substring(0, 2));
        float thirdLabelX = this.thirdNodeX
                - textPaint.measureText("审核成功"
                .substring(0, 2));
        float lastLabelX = this.lastNodeX
                - textPaint.measureText("理赔结束"
                .substring(0, 2));

        drawNode(canvas, firstNodeX, nodeY, linePaint);
        // Each active connector stops one radius before the next node's centre, at that circle's
        // left edge.
        drawConnector(canvas, firstNodeX, nodeY, secondNodeX - nodeRadius, nodeY, linePaint);
        drawLabel(canvas, firstLabelX, textY, textPaint, "提交信息");

        if (status == 33) {
            return;
        }
        drawNode(canvas, secondNodeX, nodeY, linePaint);
        drawConnector(canvas, secondNodeX, nodeY, thirdNodeX - nodeRadius, nodeY, linePaint);
        drawLabel(canvas, secondLabelX, textY, textPaint, "正在审核");

        if (status == 34) {
            return;
        }
        drawNode(canvas, thirdNodeX, nodeY, linePaint);
        drawConnector(canvas, thirdNodeX, nodeY, lastNodeX - nodeRadius, nodeY, linePaint);
        drawLabel(canvas, thirdLabelX, textY, textPaint, "审核成功");

        if (status == 35) {
            return;
        }
        drawNode(canvas, lastNodeX, nodeY, linePaint);
        drawLabel(canvas, lastLabelX, textY, textPaint, "理赔结束");
    }

    private void drawNode(Canvas canvas, float x, float y, Paint paint) {
        canvas.drawCircle(x, y, nodeRadius, paint);
    }

    private void drawConnector(Canvas canvas, float startX, float startY, float endX, float endY,
                               Paint paint) {
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    private void drawLabel(Canvas canvas, float labelLeft, float labelBottom, Paint textPaint,
                           String text) {
        // Subtracting the negative fontMetrics.top moves the baseline down, so the top of the text
        // lands at labelBottom.
        canvas.drawText(text, labelLeft, labelBottom - textPaint.getFontMetrics().top, textPaint);
    }

    /**
     * Any value other than 33, 34, 35 or 37 highlights all four steps.
     */
    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }
}
