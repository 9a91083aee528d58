/*
 * View contract for the follow-list screen, whose only addition is accepting a header view, here
 * the nested user list.
 */
package com.solvilix.biz.studyroom.followlist.view;

import android.view.View;

import com.solvilix.base.mvp3.ViewModel;
import com.solvilix.biz.common.mvp3.SBMvpViewContract;

/**
 * Description: 自习室模块-用户列表：关注、粉丝
 */
public interface StudyRoomFollowListView extends SBMvpViewContract<ViewModel> {

    void setHeaderView(View view);
}
