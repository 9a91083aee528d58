/*
 * Shows one tag's posts, with the post list placed into the container. A header built here carries
 * the tag's description and first picture, for whoever adds getHeaderView above the posts. A text
 * line replaces the container when the tag has nothing: showTag and showPostTab reveal the
 * container, showEmptyView hides it, and the user tab maps onto the post tab.
 */
package com.solvilix.biz.studyroom.discovery.view.impl;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.discovery.presenter.view.TagDetailPageView;
import com.solvilix.biz.studyroom.discovery.view.TagDetailView;

/**
 * The tag detail page: its post list in the container, a header for featured tags (description
 * and picture), and a line shown when the tag has no posts.
 */
public class StudyRoomTagDetailViewImpl extends SBMvpView<TagDetailPageView> implements TagDetailView {

    private final Activity activity;
    private final ViewGroup container;
    private final TextView emptyView;
    private final View header;
    private final TextView headerDescription;
    private final ImageView headerImage;

    public StudyRoomTagDetailViewImpl(Activity activity) {
        super(activity);
        this.activity = activity;
        container = (ViewGroup) activity.findViewById(R.id.container);
        emptyView = (TextView) activity.findViewById(R.id.tv_studyroom_tag_empty);
        // Inflated with no parent; it appears only where the caller of getHeaderView adds it.
        header = LayoutInflater.from(activity).inflate(R.layout.biz_layout_studyroom_tag_header, null);
        headerDescription = (TextView) header.findViewById(R.id.tv_studyroom_tag_description);
        headerImage = (ImageView) header.findViewById(R.id.iv_studyroom_tag_image);
    }

    /**
     * Returns this page's own indicator view id to the base class.
     */
    @Override
    protected int getIndicatorId() {
        return R.id.indicator_studyroom_tag_detail;
    }

    @Override
    public void setPostListView(View postListView) {
        // Each call adds another child to the container.
        container.addView(postListView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void showTag(StudyRoomTag tag) {
        headerDescription.setText(tag.description);
        // TextUtils.isEmpty is true for null as well as an empty string, so a tag without a
        // description hides the line.
        headerDescription.setVisibility(TextUtils.isEmpty(tag.description) ? View.GONE : View.VISIBLE);
        // Only the first URL is loaded; a null or empty list hides the picture.
        if (tag.imgUrls != null && !tag.imgUrls.isEmpty()) {
            headerImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(activity, headerImage, tag.imgUrls.get(0));
        } else {
            headerImage.setVisibility(View.GONE);
        }
        // Filling the header also undoes an earlier showEmptyView.
        emptyView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public View getHeaderView() {
        return header;
    }

    @Override
    public void showPostTab() {
        emptyView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * This page lists only posts.
     */
    @Override
    public void showUserTab() {
        showPostTab();
    }

    @Override
    public void showEmptyView(StudyRoomTag tag) {
        container.setVisibility(View.GONE);
        // The tag's name fills the message; a null tag gives an empty string instead.
        emptyView.setText(activity.getString(R.string.biz_text_studyroom_tag_empty,
                tag != null ? tag.name : ""));
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * The page has no menu of its own.
     */
    public boolean createMenu(Toolbar toolbar, Menu menu) {
        return false;
    }

    /**
     * The up arrow closes the page; other items return false for the caller.
     */
    public boolean handleMenuItem(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}
