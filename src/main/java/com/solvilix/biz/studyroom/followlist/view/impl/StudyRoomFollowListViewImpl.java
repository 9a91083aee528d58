/*
 * Hosts the following/followers list: the view the presenter passes to setHeaderView fills the
 * page's container frame.
 */
package com.solvilix.biz.studyroom.followlist.view.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvilix.R;
import com.solvilix.base.mvp3.ViewModel;
import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.studyroom.followlist.view.StudyRoomFollowListView;

/**
 * The following/followers screen: it holds the user list the presenter builds.
 */
public class StudyRoomFollowListViewImpl extends SBMvpView<ViewModel> implements StudyRoomFollowListView {

    private FrameLayout container;

    public StudyRoomFollowListViewImpl(Activity activity) {
        super(activity);
        // The container id must name a FrameLayout for this cast to succeed.
        container = (FrameLayout) activity.findViewById(R.id.container);
    }

    @Override
    public void setHeaderView(View view) {
        // Each call adds another full-size child; earlier ones stay in the frame.
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
