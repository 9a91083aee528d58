/*
 * Adapter that renders AnalysisItem rows, each with a coloured answer label and the item's
 * explanation text. The LayoutInflater is obtained once in the constructor and reused for every
 * row. RecyclerView's create and bind calls go to createAnalysisViewHolder and
 * bindAnalysisViewHolder.
 */
package com.solvilix.biz.exam.assistant.main.common.analysis.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.common.util.SpanBuilder;
import com.solvilix.biz.exam.assistant.R;

/**
 * 解析条目的Adapter，用户答案与正确答案不同时标红
 */
public class ExamAnalysisAdapter extends BaseRecyclerAdapter {

    private LayoutInflater inflater;

    public ExamAnalysisAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Every item in this adapter must be an AnalysisItem, since binding casts to it. All four
     * fields are strings and are shown exactly as given.
     */
    public static class AnalysisItem {
        public String index; //题目顺序
        public String userAnswer; //用户答案
        public String correctAnswer; //题目正确答案
        public String explanation; //解析
    }

    /**
     * 解析条目
     */
    public class AnalysisViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        public TextView labelView;
        public TextView detailView;

        public AnalysisViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.exam_analysis_label);
            detailView = (TextView) itemView.findViewById(R.id.exam_analysis_detail);
        }
    }

    public AnalysisViewHolder createAnalysisViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.biz_exam_item_analysis, viewGroup, false);
        return new AnalysisViewHolder(view);
    }

    public void bindAnalysisViewHolder(AnalysisViewHolder viewHolder, int i) {
        AnalysisItem item = (AnalysisItem) getItem(i);
        // TextUtils.equals compares by content and counts two nulls as equal. A userAnswer of "B"
        // against a correctAnswer of "C" is coloured red, while "C" against "C" is green.
        boolean rightAnswer = (TextUtils.equals(item.userAnswer, item.correctAnswer));
        SpannableStringBuilder labelStr = new SpanBuilder(item.index)
                .appendText(String.format(" %s", item.userAnswer))
                    .setColor(ContextCompat.getColor(context, rightAnswer
                            ? R.color.biz_exam_color_2b8_green
                            : R.color.biz_exam_color_e34_red))
                .appendText("\t\t\t正解： ")
                    .appendText(item.correctAnswer)
                    .setColor(ContextCompat.getColor(context, R.color.biz_exam_color_2b8_green))
                .build();
        viewHolder.labelView.setText(labelStr);
        viewHolder.detailView.setText(item.explanation);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAnalysisViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAnalysisViewHolder((AnalysisViewHolder) holder, position);
    }


}
