/*
 * Fills two lists of study tasks, a planned list and an extra list, with one inflated row per Data
 * item. Each row carries its task name as its view tag, and one shared click handler reads that
 * tag and hands it to the listener set by setListener. bindTaskView turns a task name into a
 * title, icon and unit, and the remaining count into a status label; only planned rows also get a
 * detail line. The last row of each list has its divider line hidden.
 */
package com.solvilix.biz.checkin.view.card;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.biz.checkin.R;
import com.solvilix.biz.checkin.view.IUnableCheckinView;
import com.solvilix.biz.common.util.SpanBuilder;

import java.util.List;
import java.util.Locale;

public class UnableCheckinPanel implements IUnableCheckinView {

    private Context context;

    private View moreContainer;
    private ViewGroup moreTodoContainer;
    private ViewGroup todoContainer;

    /**
     * Can be null: the row click handler checks it first, so taps before setListener are dropped.
     */
    private OnTaskClickListener listener;

    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (listener != null)
                listener.onTaskClick(tag);
        }
    };

    /**
     * Looks up the three containers once, so the view must contain these ids; its context is kept
     * for inflating rows and reading resources.
     */
    public UnableCheckinPanel(View view) {
        context = view.getContext();
        moreContainer = view.findViewById(R.id.unable_checkin_more_contaner);
        moreTodoContainer = (ViewGroup) view.findViewById(R.id.unable_checkin_more_todo_contaner);
        todoContainer = (ViewGroup) view.findViewById(R.id.unable_checkin_todo_contaner);
    }

    @Override
    public void showTodoTasks(List<Data> datas) {
        // The planned list is rebuilt from scratch on each call, so rows from an earlier call
        // never remain.
        todoContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);

        for (Data data : datas) {
            // Inflated with the container as parent but not attached, so layout params come from
            // the container while addView below sets the order.
            View taskView = inflater.inflate(R.layout.biz_checkin_item_unable_checkin_task_planning, todoContainer, false);
            taskView.setOnClickListener(tagClickListener);
            taskView.setTag(data.taskName);

            bindTaskView(taskView, true, data);

            todoContainer.addView(taskView);
        }
        // With an empty list the container stays empty and this step is skipped, since there is no
        // last child to reach.
        if (datas.size() != 0) {
            int childCount = todoContainer.getChildCount();
            todoContainer.getChildAt(childCount - 1).findViewById(R.id.unable_checkin_detail_line).setVisibility(View.GONE);
        }
    }

    @Override
    public void showMoreTasks(List<Data> datas) {
        // The extra section starts hidden and is shown only if its container ends up with a child.
        // This container is not cleared here, so its child count includes rows that were already
        // present.
        moreContainer.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Data data : datas) {
            View taskView = inflater.inflate(R.layout.biz_checkin_item_unable_checkin_task_more, moreTodoContainer, false);
            taskView.setOnClickListener(tagClickListener);
            taskView.setTag(data.taskName);

            bindTaskView(taskView, false, data);

            moreTodoContainer.addView(taskView);
        }
        if (moreTodoContainer.getChildCount() != 0) {
            moreContainer.setVisibility(View.VISIBLE);
            int childCount = moreTodoContainer.getChildCount();
            moreTodoContainer.getChildAt(childCount - 1).findViewById(R.id.unable_checkin_detail_line).setVisibility(View.GONE);
        }
    }

    /**
     * isPlan decides whether the remaining-count detail text is written; extra rows only get a
     * title, icon and label.
     */
    private void bindTaskView(View view, boolean isPlan, Data data) {
        Resources resources = context.getResources();
        // The default unit is kept for names not matched below, and those names also keep the
        // title and icon the layout provides.
        String unit = "课";
        ImageView icon = (ImageView) view.findViewById(R.id.unable_checkin_icon);
        TextView title = (TextView) view.findViewById(R.id.unable_checkin_title);
        TextView detail = (TextView) view.findViewById(R.id.unable_checkin_detail);
        TextView label = (TextView) view.findViewById(R.id.unable_checkin_lable);

        if ("bdc".equals(data.taskName)) {
            title.setText("单词");
            icon.setImageResource(R.drawable.biz_checkin_ic_words_green);
            unit = "个";
        } else if ("read".equals(data.taskName)) {
            title.setText("阅读");
            icon.setImageResource(R.drawable.biz_checkin_ic_reader_green);
            unit = "篇";
        } else if ("sentence".equals(data.taskName)) {
            title.setText("炼句");
            icon.setImageResource(R.drawable.biz_checkin_ic_sentence_green);
            unit = "课";
        } else if ("listen".equals(data.taskName)) {
            title.setText("听力");
            icon.setImageResource(R.drawable.biz_checkin_ic_listen_green);
            unit = "句";
        } else if ("speak".equals(data.taskName)) {
            title.setText("口语");
            icon.setImageResource(R.drawable.biz_checkin_ic_speak_green);
            unit = "课";
        }

        // A count of zero shows the done label in its default color; any other count, negative
        // included, shows the go-study label in green.
        if (data.numLeft == 0) {
            label.setText("已完成");
        } else {
            label.setText("去学习");
            label.setTextColor(resources.getColor(R.color.biz_checkin_color_298_green_186_green));
            if (isPlan) {
                // For example, taskName bdc with numLeft 3 gives 剩余 3 个, and Locale.US keeps the
                // digits ASCII whatever the device locale is.
                SpanBuilder spanBuilder = new SpanBuilder("剩余");
                spanBuilder.appendText(String.format(Locale.US, " %d ", data.numLeft))
                        .setTextSize((int) resources.getDimension(R.dimen.textsize18))
                        .setColor(resources.getColor(R.color.color_base_text3))
                        .appendText(unit);
                detail.setText(spanBuilder.build());
            }
        }
    }

    @Override
    public void setListener(OnTaskClickListener listener) {
        this.listener = listener;
    }
}
