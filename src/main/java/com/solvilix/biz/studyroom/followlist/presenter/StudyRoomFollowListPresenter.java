/*
 * Contract for the follow-list presenter; loadList picks whose list to show and which kind.
 */
package com.solvilix.biz.studyroom.followlist.presenter;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.studyroom.followlist.api.StudyRoomFollowListApi;
import com.solvilix.biz.studyroom.followlist.view.StudyRoomFollowListView;

/**
 * Description: 自习室模块-用户列表：关注、粉丝
 */
public interface StudyRoomFollowListPresenter extends SBMvpPresenter<StudyRoomFollowListApi, StudyRoomFollowListView> {

    /**
     * listType 1 shows followers, any other value followings.
     */
    void loadList(String userId, int listType);
}
