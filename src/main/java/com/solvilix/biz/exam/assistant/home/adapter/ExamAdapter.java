/*
 * Adapter that shows Exam items as rows with the exam name and, when the exam has a positive total
 * score, a coloured score tip. RecyclerView's create and bind calls are passed to
 * createExamViewHolder and bindExamViewHolder. The holder keeps the two text views it finds when
 * the row is inflated.
 */
package com.solvilix.biz.exam.assistant.home.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.common.util.SpanBuilder;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.api.exam.model.Exam;

public class ExamAdapter extends BaseRecyclerAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindExamViewHolder((ExamViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createExamViewHolder(parent, viewType);
    }

    public ExamAdapter(Context context) {
        super(context);
    }

    public class ExamViewHolder extends BaseViewHolder {

        private TextView nameView;
        private TextView scoreView;

        public ExamViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            scoreView = (TextView) itemView.findViewById(R.id.score);
        }
    }

    public ExamViewHolder createExamViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.biz_exam_item_exam_list, parent, false);
        return new ExamViewHolder(v);
    }

    public void bindExamViewHolder(ExamViewHolder holder, int pos) {
        Exam exam = (Exam) getItem(pos);
        if (exam != null) {
            holder.nameView.setText(exam.name);
            // A score of zero or below hides the score view with GONE, so the row takes no space
            // for it. A positive score makes it visible again, which matters because holders are
            // reused between rows.
            if (exam.totalScore > 0) {
                // The score is cast to int, dropping the fraction: a totalScore of 85.7 yields
                // "约85分". A green colour is set right after the number is appended.
                SpannableStringBuilder tip = new SpanBuilder("约")
                        .appendText(((int) exam.totalScore) + "")
                        .setColor(ContextCompat.getColor(context, R.color.biz_exam_color_2ba_green))
                        .appendText("分")
                        .build();
                holder.scoreView.setText(tip);
                holder.scoreView.setVisibility(View.VISIBLE);
            } else {
                holder.scoreView.setVisibility(View.GONE);
            }
        }
    }


}
