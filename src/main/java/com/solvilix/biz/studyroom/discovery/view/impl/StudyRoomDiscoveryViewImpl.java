/*
 * Shows the discovery page: a header holding the hot tags, the post list placed into the
 * container, and a line shown in place of the container when there is nothing. The header is built
 * here but handed out through getHeaderView, so whoever owns the post list puts it above the
 * posts. Tag taps and the "change" button go to the model. "More", showTag and the search menu
 * item start activities directly.
 */
package com.solvilix.biz.studyroom.discovery.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.misc.cview.SimpleFlowLayout;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.tag.TagViews;
import com.solvilix.biz.studyroom.discovery.activity.StudyRoomSearchActivity;
import com.solvilix.biz.studyroom.discovery.activity.StudyRoomTagDetailActivity;
import com.solvilix.biz.studyroom.discovery.activity.StudyRoomTagTopicListActivity;
import com.solvilix.biz.studyroom.discovery.presenter.view.DiscoveryPageView;
import com.solvilix.biz.studyroom.discovery.view.DiscoveryView;

import java.util.List;

/**
 * The discovery page: the hot tags in a header above the recent posts (the post list goes into the
 * container), a line when there is nothing, and the search in the menu. A tapped tag opens its
 * posts; "more" opens all the tags; "change" asks for the next tags.
 */
public class StudyRoomDiscoveryViewImpl extends SBMvpView<DiscoveryPageView> implements DiscoveryView {

    private final Activity activity;
    private final ViewGroup container;
    private final View emptyView;
    private final View header;
    private final SimpleFlowLayout tagsLayout;

    public StudyRoomDiscoveryViewImpl(Activity activity) {
        super(activity);
        this.activity = activity;
        container = (ViewGroup) activity.findViewById(R.id.container);
        emptyView = activity.findViewById(R.id.tv_studyroom_discovery_empty);
        // Inflated with no parent, so it is not on screen until another view adds what
        // getHeaderView returns.
        header = LayoutInflater.from(activity).inflate(R.layout.biz_layout_studyroom_discovery_header, null);
        tagsLayout = (SimpleFlowLayout) header.findViewById(R.id.layout_studyroom_discovery_tags);
        header.findViewById(R.id.tv_studyroom_discovery_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyRoomDiscoveryViewImpl.this.activity.startActivity(
                        StudyRoomTagTopicListActivity.newIntent(StudyRoomDiscoveryViewImpl.this.activity));
            }
        });
        header.findViewById(R.id.tv_studyroom_discovery_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before a model is attached do nothing.
                if (getModel() != null) {
                    getModel().showTagList();
                }
            }
        });
    }

    @Override
    public View getHeaderView() {
        return header;
    }

    @Override
    public void setContentView(View contentView) {
        // Each call adds one more child; the container keeps any list added earlier.
        container.addView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setTags(List<StudyRoomTag> tags) {
        // Cleared first so each call replaces the shown tags rather than adding to them.
        tagsLayout.removeAllViews();
        for (final StudyRoomTag tag : tags) {
            // The loop variable is final and captured per pass, so each listener reports the tag
            // of its own chip.
            TagViews.addTag(activity, tagsLayout, tag, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getModel() != null) {
                        getModel().showTag(tag);
                    }
                }
            }, null);
        }
        // Showing tags undoes showEmptyView, which hides the container and reveals the empty line.
        emptyView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyView() {
        container.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTag(StudyRoomTag tag) {
        activity.startActivity(StudyRoomTagDetailActivity.newIntent(activity, tag));
    }

    /**
     * Always inflates the search menu and returns true; the toolbar argument is not used.
     */
    public boolean createMenu(Toolbar toolbar, Menu menu) {
        activity.getMenuInflater().inflate(R.menu.biz_actionbar_studyroom_discovery, menu);
        return true;
    }

    public boolean handleMenuItem(MenuItem item) {
        // Search opens its own activity and the up arrow closes this page. Any other item returns
        // false so the caller can handle it.
        if (item.getItemId() == R.id.studyroom_discovery_search) {
            activity.startActivity(new Intent(activity, StudyRoomSearchActivity.class));
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}
