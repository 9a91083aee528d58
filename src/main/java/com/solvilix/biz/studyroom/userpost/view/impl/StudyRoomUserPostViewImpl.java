/*
 * Wraps the user-post activity's layout: it mounts child views into the layout's container and
 * builds the empty-state background info.
 */
package com.solvilix.biz.studyroom.userpost.view.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solvilix.R;
import com.solvilix.base.mvp3.ViewModel;
import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.studyroom.common.mvp.BackgroundInfo;
import com.solvilix.biz.studyroom.userpost.view.StudyRoomUserPostView;

public class StudyRoomUserPostViewImpl extends SBMvpView<ViewModel> implements StudyRoomUserPostView {
  private RelativeLayout container;

  public StudyRoomUserPostViewImpl(Activity activity) {
    super(activity);
    // Looked up in the activity's current layout, so the activity must call setContentView before
    // constructing this view.
    container = (RelativeLayout) activity.findViewById(R.id.container);
  }

  @Override
  public void addContentView(View view) {
    // Each added view fills the container in both directions.
    container.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  @Override
  public BackgroundInfo getEmptyState() {
    // Builds a new BackgroundInfo with an icon, a message string and an empty third field on every
    // call.
    return new BackgroundInfo(R.drawable.biz_icon_studyroom_no_post,
        getActivity().getString(R.string.biz_text_profile_user_post_no_content), "");
  }
}
