/*
 * RecyclerView adapter for a list of answers with a single row type. onCreateViewHolder inflates
 * the answer item layout. onBindViewHolder fills the question title, body, comment count and vote
 * count from the AskAnswer at that position. addItems appends a batch of items and refreshes the
 * whole list.
 */
package com.solvilix.biz.askanswer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.api.ask.model.AskAnswer;
import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.askanswer.R;

import java.util.List;

public class AskAnswerListAdapter extends BaseRecyclerAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AnswerViewHolder vh = (AnswerViewHolder) holder;
        bindAnswer(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAnswerViewHolder(parent, viewType);
    }

    public AskAnswerListAdapter(Context context) {
        super(context);
    }

    public AnswerViewHolder createAnswerViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(context).
                inflate(R.layout.biz_ask_answer_item_ask_answer_list, parent, false);
        return new AnswerViewHolder(contentView);
    }

    public void bindAnswer(AnswerViewHolder vh, final int position) {
        // Items must be AskAnswer instances, since any other type fails this cast. Counts are
        // shown as raw integers, so 12345 stays "12345".
        AskAnswer item = (AskAnswer) getItem(position);
        vh.questionTitle.setText(item.question);
        vh.answerBody.setText(item.body);
        vh.commentCount.setText(String.valueOf(item.numComment));
        vh.voteCount.setText(String.valueOf(item.numVote));
    }


    @Override
    public void addItems(List items) {
        getItems().addAll(items);
        // This is a full refresh that rebinds every visible row, not only the appended ones.
        notifyDataSetChanged();
    }


    /**
     * Caches the four TextViews once per inflated row, so binding does not repeat the findViewById
     * lookups.
     */
    class AnswerViewHolder extends BaseViewHolder {
        private TextView questionTitle;
        private TextView answerBody;
        private TextView commentCount;
        private TextView voteCount;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            questionTitle = (TextView) itemView.findViewById(R.id.question_title);
            answerBody = (TextView) itemView.findViewById(R.id.question_answer);
            commentCount = (TextView) itemView.findViewById(R.id.question_comment);
            voteCount = (TextView) itemView.findViewById(R.id.question_vote);
        }
    }
}
