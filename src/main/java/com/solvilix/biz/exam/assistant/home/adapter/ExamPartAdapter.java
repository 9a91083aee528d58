/*
 * Adapter that lists ExamPart items, each row showing the part's name, a type icon, a progress bar
 * and an approximate score. The progress and the score both come from the part's userExampart
 * record, and its mockStatus picks the source. Status 0 means a full bar and the mock score; any
 * other status means the recorded progress and score. RecyclerView's create and bind calls are
 * passed to createExamPartViewHolder and bindExamPartViewHolder.
 */
package com.solvilix.biz.exam.assistant.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.api.exam.model.ExamPart;

import java.util.Locale;

public class ExamPartAdapter  extends BaseRecyclerAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindExamPartViewHolder((ExamPartViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createExamPartViewHolder(parent, viewType);
    }

    public ExamPartAdapter(Context context) {
        super(context);
    }

    public class ExamPartViewHolder extends BaseViewHolder {

        private TextView nameView;
        private ImageView coverView;
        private TextView scoreView;
        private ProgressBar progressBar;

        public ExamPartViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
            scoreView = (TextView) itemView.findViewById(R.id.score);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }
    }

    public ExamPartViewHolder createExamPartViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.biz_exam_item_exam_part_list, parent, false);
        return new ExamPartViewHolder(view);
    }

    public void bindExamPartViewHolder(ExamPartViewHolder holder, int pos) {
        ExamPart examPart = (ExamPart) getItem(pos);

        if (examPart != null) {
            holder.nameView.setText(examPart.name);
            if (examPart.userExampart.mockStatus == 0) {
                holder.progressBar.setProgress(100);
            } else {
                // The progress fraction is scaled to a percentage and truncated, so 0.357 becomes
                // 35.
                holder.progressBar.setProgress((int) (examPart.userExampart.progress * 100));
            }

            // partType values 1 to 4 choose the listening, reading, composition and translation
            // icons. Any other value leaves the image the reused view already holds.
            switch (examPart.partType) {
                case 1: // listening
                    holder.coverView.setImageResource(R.drawable.biz_exam_icon_part_type_listening);
                    break;
                case 2: // reading
                    holder.coverView.setImageResource(R.drawable.biz_exam_icon_part_type_reading);
                    break;
                case 3: // writing
                    holder.coverView.setImageResource(R.drawable.biz_exam_icon_part_type_composition);
                    break;
                case 4: // translation
                    holder.coverView.setImageResource(R.drawable.biz_exam_icon_part_type_translation);
                    break;
            }

            float score;
            if (examPart.userExampart.mockStatus == 0) {
                score = examPart.userExampart.mockScore;
            } else {
                score = examPart.userExampart.score;
                // Outside status 0, a score of zero or below clears the text and returns early.
                // The name, bar and icon are already set by that point.
                if (score <= 0) {
                    holder.scoreView.setText("");
                    return;
                }
            }
            String scoreTip;
            // Whole scores print without decimals and other scores with one, using Locale.US so
            // the decimal mark is a dot. For example, 72.0 gives "约72分" and 72.5 gives "约72.5分".
            if (score == (int) score) {
                scoreTip = "约%.0f分";
            } else {
                scoreTip = "约%.1f分";
            }
            holder.scoreView.setText(String.format(Locale.US, scoreTip, score));
        }
    }
}
