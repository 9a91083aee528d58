package com.solvilix.biz.studyroom.home.view;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.home.contract.StudyRoomHomeView;

import java.util.List;

/**
 * The study-room feed screen: tabs (all, following, hot, messages) with an unread badge, a header
 * showing the top tag above the post list, the empty views of the following and hot tabs, and the
 * new-post button.
 */
public interface StudyRoomHomeContentView extends SBMvpViewContract<StudyRoomHomeView> {

    /** The header the post list shows above its posts (the top tag). */
    View getHeaderView();

    /** Puts the post list's root view into the page. */
    void attachListView(View listView);

    /** Shows or hides the post list (hidden while the messages tab is open). */
    void setListVisible(boolean visible);

    View getFollowingEmptyView();

    View getHotEmptyView();

    /** The top tag's pictures, shown in the header. */
    void setImageUrls(List<String> imgUrls);

    /** Opens the posts of the tag. */
    void setTag(StudyRoomTag tag);

    void setUnreadCount(int count);

    void hideMessageBadge();

    void showLoadingIndicator();

    void hideLoadingIndicator();

    void showEmptyView();

    void showFab();

    void hideFab();

    boolean createOptionsMenu(Toolbar toolbar, Menu menu);

    boolean selectOptionsItem(MenuItem item);
}
