/*
 * View contract for the user-post screen: a place to mount a content view, and the empty-state
 * info shown when the user has no posts.
 */
package com.solvilix.biz.studyroom.userpost.view;

import android.view.View;

import com.solvilix.base.mvp3.ViewModel;
import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.studyroom.common.mvp.BackgroundInfo;

public interface StudyRoomUserPostView extends SBMvpViewContract<ViewModel> {
  void addContentView(View view);
  BackgroundInfo getEmptyState();
}
