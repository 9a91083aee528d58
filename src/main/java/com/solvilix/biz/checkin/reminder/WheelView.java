/*
 * A vertical picker built on ScrollView: each string becomes a TextView row, and offset blank rows
 * pad both ends so the first and last real items can reach the centre row. The container is sized
 * to visibleCount rows of the first row's measured height. Each scroll change recolours the row
 * nearest the centre. Lifting a finger schedules scrollerTask to poll the scroll position after
 * the fling. setOffset must come before setItems, because the padding, visibleCount and
 * selectedPosition all depend on offset, and selectedPosition indexes the padded list.
 */
package com.solvilix.biz.checkin.reminder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚筒 View
 */
public class WheelView extends ScrollView {
    /**
     * 上滚
     */
    private static final int SCROLL_UP = 0;

    /**
     * 下滚
     */
    private static final int SCROLL_DOWN = 1;

    /**
     * 未选中颜色
     */
    private int normalColor;

    /**
     * 已选中颜色
     */
    private int selectedColor;

    /**
     * 滚轮回调事件
     */
    private OnWheelViewListener listener;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 文本内容容器
     */
    private LinearLayout itemContainer;

    /**
     * 滚轮数据
     */
    private List<String> items;

    /**
     * 透明行数
     */
    int offset = 1;

    /**
     * 当前显示行数
     */
    private int visibleCount;

    /**
     * 单行高度
     */
    int itemHeight = 0;

    /**
     * 屏幕宽度
     */
    int screenWidth;

    /**
     * 滚动方向
     */
    private int scrollDirection = -1;

    /**
     * 测量滚动停止时的 runnable
     */
    Runnable scrollerTask;

    /**
     * 测量滚动停止时间间隔
     */
    int scrollDelay = 50;

    /**
     * 滚轮的滚动位置
     */
    int scrollPosition;

    /**
     * 画笔
     */
    Paint linePaint;

    /**
     * 当前选中的项
     */
    int selectedPosition = 1;

    /**
     * 设置滚轮数据
     *
     * @param items
     */
    public void setItems(List<String> items) {
        if (null == this.items) {
            this.items = new ArrayList<String>();
        }
        this.items.clear();
        this.items.addAll(items);
        // head
        for (int i = 0; i < offset; i++) {
            // Each pass inserts one blank row at the head and one at the tail. For example, items
            // [a, b] with offset 1 become ["", a, b, ""].
            this.items.add(0, "");
            // tail
            this.items.add("");
        }
        // Rebuilds every row view, so calling setItems again discards the previous rows.
        refreshItems();
    }

    private List<String> getItems() {
        return this.items;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * 设置透明行数，默认：1行
     * @param offset
     */
    public void setOffset(int offset) {
        // Takes effect only at the next setItems call. The default selectedPosition of 1 matches
        // the default offset of 1.
        this.offset = offset;
    }

    public WheelView(Context context) {
        super(context);
        initView(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 初始化控件
     * @param context
     */
    private void initView(Context context) {
        this.context = context;
        setVerticalScrollBarEnabled(false);

        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        itemContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        // A ScrollView holds only one child, so every row goes into this container.
        addView(itemContainer);

        selectedColor = getResources().getColor(com.solvilix.R.color.color_298_green_186_green);
        normalColor = getResources().getColor(com.solvilix.R.color.color_base_text2);

        scrollerTask = new WheelScrollerTask(this);
    }

    public void startScrollerTask() {
        scrollPosition = getScrollY();
        // Records the scroll position at the moment the check is scheduled, for the task that runs
        // scrollDelay ms later.
        postDelayed(scrollerTask, scrollDelay);
    }

    /**
     * 刷新滚轮数据
     */
    private void refreshItems(){
        // An offset of 1 shows 3 rows: one blank above, the centre row and one blank below.
        visibleCount = offset * 2 + 1;
        itemContainer.removeAllViews();
        for(String item : items){
            TextView textView = createItemView(item);
            itemContainer.addView(textView);
        }
        // At scroll 0 the row at index offset, the first real item, is coloured as selected.
        updateTextColors(0);
    }

    /**
     * 创建一个滚轮view
     * @param item
     * @return
     */
    private TextView createItemView(String item) {
        TextView textView = new TextView(context);
        /* 字体加粗 */
        textView.getPaint().setFakeBoldText(true);
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        textView.setText(item);
        textView.setGravity(Gravity.CENTER);
        int padding = dpToPx(4);
        textView.setPadding(padding, padding, padding, padding);
        // Only the first row created is measured, and every other row is assumed to have the same
        // height. With itemHeight 40 and offset 1, the wheel becomes 120 px tall.
        if (0 == itemHeight) {
            itemHeight = measureItemHeight(textView);
            int offsetHeight = itemHeight * visibleCount - 0;
            itemContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, offsetHeight));

            // The cast requires this view to sit in a LinearLayout, otherwise it throws
            // ClassCastException; the width is kept and only the height changes.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.getLayoutParams();
            this.setLayoutParams(new LinearLayout.LayoutParams(lp.width, offsetHeight));
        }
        return textView;
    }

    @Override
    protected void onScrollChanged(int horizontalMargin, int verticalMargin, int oldHorizontalMargin, int oldVerticalMargin) {
        super.onScrollChanged(horizontalMargin, verticalMargin, oldHorizontalMargin, oldVerticalMargin);
        // verticalMargin is the new scrollY, so the highlight follows the scroll continuously
        // rather than only when it stops.
        updateTextColors(verticalMargin);
        if (verticalMargin > oldVerticalMargin) {
            scrollDirection = SCROLL_DOWN;
        } else {
            // A scroll that does not increase Y, including no change, counts as upward.
            scrollDirection = SCROLL_UP;
        }
    }

    /**
     * 更新文字颜色
     * @param offset
     */
    private void updateTextColors(int offset){
        // Rounds the scroll to the nearest row. With itemHeight 40 and offset 1: scroll 80 gives
        // 1+2=3; scroll 70 has remainder 30>20, giving 1+1+1=3; scroll 50 has remainder 10, giving
        // 2. If no row was ever created, itemHeight is still 0 and the division throws.
        int temp = offset / itemHeight + this.offset;
        int tempMod = offset % itemHeight;
        int tempDiv = offset / itemHeight;
        int newSelectedPos;
        if (tempMod == 0) {
            newSelectedPos = this.offset + tempDiv;
        } else {
            // A remainder of exactly half a row stays on the upper row.
            if (tempMod > itemHeight / 2) {
                newSelectedPos = this.offset + tempDiv + 1;
            } else {
                newSelectedPos = temp;
            }
        }

        // change color
        int size = itemContainer.getChildCount();
        for(int i = 0; i < size; i++){
            TextView textView = (TextView)itemContainer.getChildAt(i);
            if(null == textView) {
                break;
            }

            // Only the colours change here; selectedPosition is left untouched.
            if (newSelectedPos == i) {
                textView.setTextColor(selectedColor);
            } else {
                textView.setTextColor(normalColor);
            }
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (0 == screenWidth) {
            // The cast requires the context to be an Activity. onSizeChanged later overwrites this
            // with the view's own width.
            screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        }

        if(null == linePaint) {
            linePaint = new Paint();
            int textColor = getResources().getColor(com.solvilix.R.color.color_base_text1);
            linePaint.setColor(textColor);
            linePaint.setStrokeWidth(dpToPx(1));
        }

        // The background argument is ignored: the view always installs its own drawable, which
        // reads this view's fields.
        Drawable drawable = new WheelBackgroundDrawable(this);
        super.setBackgroundDrawable(drawable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        screenWidth = w;
        // Passing null rebuilds the background drawable so it matches the new width.
        setBackgroundDrawable(null);
    }

    /**
     * 通知选中数据变化
     */
    final void notifySelectedChanged(){
        // Skips the callback when there is no listener, no items, or a position past the end of
        // the padded list.
        if(null != listener && null != items && selectedPosition < items.size()) {
            listener.onSelected(selectedPosition, items.get(selectedPosition));
        }
    }

    /**
     * 设置选中的行
     * @param position
     */
    public void setSeletion(int position){
        // The position counts real items only. With offset 1, position 2 becomes padded index 3.
        // The scroll is posted so it runs after layout.
        selectedPosition = offset + position;
        post(new SelectionScrollTask(this, position));
    }

    /**
     * 获取选中的文字
     * @return
     */
    public String getSeletedItem(){
        // Returns a string from the padded list; it throws if setItems has never been called.
        return items.get(selectedPosition);
    }

    /**
     * 获取选中行
     * @return
     */
    public int getSeletedIndex(){
        return selectedPosition - offset;
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Stop detection starts only when the finger lifts, so a fling that continues
            // afterwards is caught by the delayed poll.
            startScrollerTask();
        }
        return super.onTouchEvent(ev);
    }

    public OnWheelViewListener getOnWheelViewListener() {
        return listener;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.listener = onWheelViewListener;
    }

    /**
     * 滚轮选项回调事件
     */
    public static class OnWheelViewListener {
        /**
         * Does nothing by default; callers subclass this and override it.
         */
        public void onSelected(int selectedIndex, String item) { }
    }

    private int dpToPx(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 4 dp at density 1.5 gives 6.5, which becomes
        // 6.
        return (int) (dp * scale + 0.5f);
    }

    private int measureItemHeight(View view) {
        int widthMeasure = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // The width is unconstrained and the height has a very large AT_MOST bound, so the result
        // is the row's natural height including padding.
        int heightMeasure = MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST);
        view.measure(widthMeasure, heightMeasure);
        return view.getMeasuredHeight();
    }

}
