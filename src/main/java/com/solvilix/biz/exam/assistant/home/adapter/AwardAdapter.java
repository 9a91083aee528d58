/*
 * Adapter that turns Award items into list rows showing each award's description and a rounded
 * cover image. RecyclerView's create and bind calls are passed to createAwardViewHolder and
 * bindAwardViewHolder, and the holder looks up the intro text and cover views once so that binding
 * only sets their content.
 */
package com.solvilix.biz.exam.assistant.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.api.exam.model.Award;

public class AwardAdapter extends BaseRecyclerAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAwardViewHolder((AwardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAwardViewHolder(parent, viewType);
    }

    public AwardAdapter(Context context) {
        super(context);
    }

    public class AwardViewHolder extends BaseViewHolder {

        private TextView introView;
        private ImageView coverView;

        public AwardViewHolder(View itemView) {
            super(itemView);
            introView = (TextView) itemView.findViewById(R.id.intro);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
        }
    }

    public AwardViewHolder createAwardViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.biz_exam_item_award_intro_list, parent, false);
        return new AwardViewHolder(view);
    }

    public void bindAwardViewHolder(AwardViewHolder holder, int index) {
        Award award = (Award) getItem(index);
        // A null item leaves the recycled row showing whatever it was last bound to.
        if (award != null) {
            holder.introView.setText(award.description);
            // Only the first URL in imageUrls is loaded, with a corner radius of 8. When the list
            // is null or empty the cover is not loaded at all.
            if (award.imageUrls != null && !award.imageUrls.isEmpty()) {
                ImageLoader.loadRoundedImage(context, holder.coverView, award.imageUrls.get(0), 8f);
            }
        }
    }

}
