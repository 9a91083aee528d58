/*
 * Binds training exams to RecyclerView rows, each showing the exam name and one child row per
 * section. The name is bold in the primary text colour when the exam is flagged for highlight, and
 * plain in a lighter colour otherwise. Section rows are rebuilt on every bind from parallel lists
 * indexed alike, and each shows a doing or done marker by exercise status. Taps on a section title
 * go to the listener set through setSectionClickListener, with the exam's book id and the article
 * id.
 */
package com.solvilix.biz.exam.assistant.training.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.api.exam.model.TrainingExamInfo;

public class TrainingExamAdapter extends BaseRecyclerAdapter<TrainingExamAdapter.ExamViewHolder,
        BaseRecyclerAdapter.OnItemClickListener, TrainingExamInfo> implements View.OnClickListener {

    private LayoutInflater inflater;
    /**
     * May be null; section taps are then ignored.
     */
    private OnSectionClickListener sectionClickListener;

    public TrainingExamAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the layout's own params are kept.
        View root = inflater.inflate(R.layout.biz_exam_item_training_exam_list, parent, false);
        return new ExamViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ExamViewHolder holder = (ExamViewHolder) viewHolder;
        final TrainingExamInfo examInfo = getItem(position);
        if (examInfo == null) {
            return;
        }
        String projectId = examInfo.projectId;
        if (examInfo.needHighLight) {
            holder.examNameView.setTextColor(ContextCompat.getColor(context, R.color.color_base_text1));
            holder.examNameView.setTypeface(null, Typeface.BOLD);
        } else {
            holder.examNameView.setTextColor(ContextCompat.getColor(context, R.color.color_base_text3));
            holder.examNameView.setTypeface(null, Typeface.NORMAL);
        }
        holder.examNameView.setText(examInfo.examName);
        // Rows are cleared first because holders are recycled; without this, sections from earlier
        // binds would pile up.
        holder.sectionsContainer.removeAllViews();
        // The section count drives the loop, and userSectionArticles, articleTitles and articleIds
        // are read at the same index, so each must be at least as long, or get throws
        // IndexOutOfBoundsException.
        for(int i = 0; i < examInfo.section.size(); i++) {
            View view = inflater.inflate(R.layout.biz_exam_item_training_exam_section_list, null);
            TextView nameView = (TextView) view.findViewById(R.id.name);
            TextView doingView = (TextView) view.findViewById(R.id.doing);
            ImageView doneView = (ImageView) view.findViewById(R.id.done);
            // A null entry, or a status other than -1, 0 or 1, leaves both markers as the freshly
            // inflated layout sets them.
            if (examInfo.userSectionArticles.get(i) != null) {
                // For example, status 0 shows only the doing text, 1 only the done icon, and -1
                // hides both.
                switch (examInfo.userSectionArticles.get(i).exerciseStatus) {
                    case -1:
                        doneView.setVisibility(View.GONE);
                        doingView.setVisibility(View.GONE);
                        break;
                    case 0:
                        doneView.setVisibility(View.GONE);
                        doingView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        doingView.setVisibility(View.GONE);
                        doneView.setVisibility(View.VISIBLE);
                        break;
                }
            }
            nameView.setText(examInfo.articleTitles.get(i));
            // Captured per row so each title's listener reports its own article, with the exam's
            // bookId alongside.
            final String articleId = examInfo.articleIds.get(i);
            nameView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if (sectionClickListener != null) {
                        sectionClickListener.onArticleClick(examInfo.bookId, articleId);
                    }
                }
            });
            holder.sectionsContainer.addView(view);
        }

    }

    @Override
    public void onClick(View v) {

    }

    public void setSectionClickListener(OnSectionClickListener listener) {
        this.sectionClickListener = listener;
    }

    public class ExamViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private TextView examNameView;
        private LinearLayout sectionsContainer;

        public ExamViewHolder(View itemView) {
            super(itemView);
            examNameView = (TextView) itemView.findViewById(R.id.exam_name);
            sectionsContainer = (LinearLayout) itemView.findViewById(R.id.exam_sections);
        }

    }

    public interface OnSectionClickListener {
        void onArticleClick(String bookId, String articleId);
    }
}
