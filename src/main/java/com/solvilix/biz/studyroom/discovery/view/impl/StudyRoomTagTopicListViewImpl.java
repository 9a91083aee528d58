/*
 * Lists the recommended tags, each with name and description, in the base list view's recycler,
 * whose root the constructor adds into the page's container. A listener set through
 * setLoadingListener drives loading, and startLoading refreshes. Results arrive through setTags
 * for a first page or appendTags for later ones, and both feed the one tags list the adapter
 * reads. A tapped row is passed to the model's showTag; this view's own showTag opens the tag's
 * detail page.
 */
package com.solvilix.biz.studyroom.discovery.view.impl;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.cview.loading.LoadingListener;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.mvp.StudyRoomBaseListView;
import com.solvilix.biz.studyroom.discovery.activity.StudyRoomTagDetailActivity;
import com.solvilix.biz.studyroom.discovery.presenter.view.TagTopicListPageView;
import com.solvilix.biz.studyroom.discovery.view.TagListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The paged list of the recommended tags (name and description); a tapped tag opens its posts.
 */
public class StudyRoomTagTopicListViewImpl extends StudyRoomBaseListView<TagTopicListPageView> implements TagListView {

    /**
     * Backing list the adapter reads on every count and bind; it is changed in place so the
     * adapter sees the current tags.
     */
    private final List<StudyRoomTag> tags = new ArrayList<StudyRoomTag>();
    /**
     * Left without an initializer: initAdapter assigns it during the base constructor, and field
     * initializers run only after that constructor returns, so one would overwrite it.
     */
    private TagAdapter adapter;

    public StudyRoomTagTopicListViewImpl(Activity activity) {
        super(activity);
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        container.addView(getRootView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Runs from the base constructor: the list's adapter.
     */
    @Override
    public void initAdapter() {
        adapter = new TagAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setLoadingListener(LoadingListener listener) {
        recyclerView.setListener(listener);
    }

    @Override
    public void startLoading() {
        recyclerView.refresh();
    }

    @Override
    public void setTags(List<StudyRoomTag> list) {
        tags.clear();
        tags.addAll(list);
        // Redraws the whole list after the replacement.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendTags(List<StudyRoomTag> list) {
        // Later pages are added as they come; duplicates are not filtered out.
        tags.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showTag(StudyRoomTag tag) {
        activity.startActivity(StudyRoomTagDetailActivity.newIntent(activity, tag));
    }

    private class TagAdapter extends RecyclerView.Adapter<TagHolder> {

        @Override
        public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TagHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.biz_item_studyroom_topic, parent, false));
        }

        @Override
        public void onBindViewHolder(TagHolder holder, int position) {
            final StudyRoomTag tag = tags.get(position);
            holder.name.setText(tag.name);
            holder.description.setText(tag.description);
            // The listener is set on every bind because holders are reused for other rows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getModel() != null) {
                        getModel().showTag(tag);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }
    }

    /**
     * Caches the two text views so binding does not search the row again.
     */
    private static class TagHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;

        TagHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_studyroom_topic_name);
            description = (TextView) itemView.findViewById(R.id.tv_studyroom_topic_description);
        }
    }
}
