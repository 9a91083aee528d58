/*
 * Builds the study-room feed screen from views already in the activity's layout plus one inflated
 * header, and turns user input into presenter calls. A tab selection goes through openTab, which
 * hides the shared empty text and calls the presenter method for that position. The presenter
 * answers through the content-view methods: showContent or showError for the header,
 * showEmptyView, and setUnreadCount. attachListView has to be called, because it posts the first
 * openTab to the list container's queue, so the first tab loads only after the presenter has
 * finished wiring its lists. The messages tab sits at one fixed index, shared by openTab, the
 * badge text and its reset.
 */
package com.solvilix.biz.studyroom.home.view.impl;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.android.AppContextHolder;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.mvp3.SBMvpView;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.profile.activity.ProfileActivity;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.discovery.activity.StudyRoomTagDetailActivity;
import com.solvilix.biz.studyroom.postwrite.activity.StudyRoomPostWriteActivity;
import com.solvilix.biz.studyroom.home.contract.StudyRoomHomeView;
import com.solvilix.biz.studyroom.home.view.StudyRoomHomeContentView;

import java.util.List;

/**
 * The study-room feed screen. The first tab (all posts) is opened once the screen is set up.
 */
public class StudyRoomHomeViewImpl extends SBMvpView<StudyRoomHomeView> implements StudyRoomHomeContentView {

    /**
     * Index of the messages tab in the tab-title array. The badge methods rewrite that tab's text
     * by this index, so messages must stay fourth in the array.
     */
    private static final int TAB_MESSAGES = 3;

    private final TabLayout tabLayout;
    private final FrameLayout listContainer;
    private final View emptyView;
    private final View fab;
    private final View headerView;
    private final ImageView headerImage;

    public StudyRoomHomeViewImpl(Activity activity) {
        super(activity);
        // These views come from the activity's content view, so the layout must be set before this
        // constructor runs; otherwise findViewById returns null and the fab's setOnClickListener
        // below throws.
        tabLayout = (TabLayout) activity.findViewById(R.id.tabs_studyroom_home);
        listContainer = (FrameLayout) activity.findViewById(R.id.layout_studyroom_home_list);
        emptyView = activity.findViewById(R.id.tv_studyroom_home_empty);
        fab = activity.findViewById(R.id.fab_studyroom_home_post);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(StudyRoomPostWriteActivity.createNewPostIntent(getActivity()));
            }
        });

        // Inflated without a parent, so the presenter can hand it to the post list as a header.
        // Because no root is given, the layout params of the XML root are not applied until the
        // list adds the view.
        headerView = LayoutInflater.from(activity).inflate(R.layout.biz_layout_studyroom_home_header, null);
        headerImage = (ImageView) headerView.findViewById(R.id.iv_studyroom_home_tag);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A header tap only asks the presenter; opening a tag's detail screen happens
                // through setTag.
                getModel().showTag();
            }
        });

        // One tab is added per title, in array order. Positions 0 to 3 map to all, following, hot
        // and messages in openTab; any later position falls through the switch and only hides the
        // empty text.
        String[] titles = activity.getResources().getStringArray(com.solvilix.R.array.biz_studyroom_home_tabs);
        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        // The listener is added after the tabs, so the automatic selection of the first added tab
        // loads nothing here; that first load comes from the runnable posted in attachListView.
        // Reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                openTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected int getIndicatorId() {
        return R.id.indicator_wrapper;
    }

    private void openTab(int position) {
        // The empty text is shared by every tab, so it is hidden before the new tab's presenter
        // call; the presenter shows it again through showEmptyView if that tab has nothing.
        emptyView.setVisibility(View.GONE);
        switch (position) {
            case 0:
                getModel().selectAllTab();
                break;
            case 1:
                getModel().selectFollowingTab();
                break;
            case 2:
                getModel().selectHotTab();
                break;
            case TAB_MESSAGES:
                getModel().showMessageTab();
                break;
        }
    }

    /**
     * The presenter calls this as the all tab loads and once the top tag has come: the top tag's
     * header shows.
     */
    @Override
    public void showContent() {
        super.showContent();
        headerView.setVisibility(View.VISIBLE);
    }

    /**
     * The presenter calls this as the following and hot tabs load, and when the top tag fails: the
     * list stays, without the top tag's header.
     */
    @Override
    public void showError() {
        // This calls the base showContent rather than showing an error state: the indicator goes
        // away and the list stays, and only the header is hidden.
        super.showContent();
        headerView.setVisibility(View.GONE);
    }

    @Override
    public View getHeaderView() {
        return headerView;
    }

    @Override
    public void attachListView(View listView) {
        // The list fills the container both ways; each call adds another child to the frame.
        listContainer.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The presenter finishes setting up its lists after this call; the first tab opens then.
        listContainer.post(new Runnable() {
            @Override
            public void run() {
                // The view can lose its presenter before the posted runnable runs, so a null model
                // skips the load.
                if (getModel() != null) {
                    // getSelectedTabPosition returns -1 when no tab is selected, and that case
                    // falls back to the all tab at 0. Since the first added tab is selected
                    // automatically, this normally opens position 0.
                    openTab(tabLayout.getSelectedTabPosition() < 0 ? 0 : tabLayout.getSelectedTabPosition());
                }
            }
        });
    }

    @Override
    public void setListVisible(boolean visible) {
        listContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private View emptyText(int textRes) {
        TextView view = new TextView(getActivity());
        // 32 dp converted to pixels: at density 2.0 that is 32 * 2.0 = 64 px on every side, and at
        // density 1.5 it is 48 px, because the int cast drops any fraction.
        int padding = (int) (32 * getActivity().getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(android.view.Gravity.CENTER);
        view.setText(textRes);
        return view;
    }

    @Override
    public View getFollowingEmptyView() {
        // A new TextView is built on every call, so each caller gets its own view.
        return emptyText(R.string.biz_text_studyroom_home_following_empty);
    }

    @Override
    public View getHotEmptyView() {
        return emptyText(R.string.biz_text_studyroom_home_hot_empty);
    }

    @Override
    public void setImageUrls(List<String> imgUrls) {
        // Only the first URL is shown. A null or empty list hides the picture but leaves the
        // header itself as it was.
        if (imgUrls != null && !imgUrls.isEmpty()) {
            headerImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(getActivity(), headerImage, imgUrls.get(0));
        } else {
            headerImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTag(StudyRoomTag tag) {
        getActivity().startActivity(StudyRoomTagDetailActivity.newIntent(getActivity(), tag));
    }

    @Override
    public void setUnreadCount(int count) {
        TabLayout.Tab tab = tabLayout.getTabAt(TAB_MESSAGES);
        if (tab != null) {
            // The tab title becomes the formatted unread string with count as its argument; zero
            // is formatted the same way, and only hideMessageBadge restores the plain title.
            tab.setText(getActivity().getString(R.string.biz_text_studyroom_home_messages_unread, count));
        }
    }

    @Override
    public void hideMessageBadge() {
        TabLayout.Tab tab = tabLayout.getTabAt(TAB_MESSAGES);
        if (tab != null) {
            // Reads the title array again and takes index TAB_MESSAGES, which is the same title
            // the constructor gave this tab.
            tab.setText(getActivity().getResources().getStringArray(com.solvilix.R.array.biz_studyroom_home_tabs)[TAB_MESSAGES]);
        }
    }

    @Override
    public void showLoadingIndicator() {
        showLoading();
    }

    @Override
    public void hideLoadingIndicator() {
        // The indicator alone: the top tag's header stays as the tab left it.
        super.showContent();
    }

    @Override
    public void showEmptyView() {
        // This only shows the empty text; openTab hides it again on the next tab change.
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFab() {
        fab.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFab() {
        fab.setVisibility(View.GONE);
    }

    @Override
    public boolean createOptionsMenu(Toolbar toolbar, Menu menu) {
        getActivity().getMenuInflater().inflate(com.solvilix.R.menu.biz_actionbar_studyroom_home, menu);
        // Returning true makes the inflated menu display.
        return true;
    }

    @Override
    public boolean selectOptionsItem(MenuItem item) {
        // Profile opens for the current user's id, read from preferences. Any other item returns
        // false, so the caller can handle it.
        if (item.getItemId() == R.id.studyroom_home_profile) {
            getActivity().startActivity(ProfileActivity.newIntent(getActivity(),
                    UserPreferences.getUserIdString(AppContextHolder.getContext())));
            return true;
        }
        return false;
    }
}
