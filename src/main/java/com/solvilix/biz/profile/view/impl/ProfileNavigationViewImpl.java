/*
 * Wires the eight navigation tiles in a root view to a click dispatcher that only reports which
 * tile was hit to the ProfileNavigationPresenter from getPresenter(). The open methods work in the
 * other direction: they start the forum, shop, family and web pages, clear the group selection or
 * enter the study room. The dispatcher itself never calls them. Two of them cast the hosting
 * activity to BaseActivity.
 */
package com.solvilix.biz.profile.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solvilix.R;
import com.solvilix.base.android.BaseActivity;
import com.solvilix.base.http.HttpUrlBuilder;
import com.solvilix.biz.common.mvp.BasePresenter;
import com.solvilix.biz.forum.activity.ForumHomeActivity;
import com.solvilix.biz.group.GroupNavigator;
import com.solvilix.biz.misc.activity.SolvilixMallActivity;
import com.solvilix.biz.profile.activity.SolvilixFamilyActivity;
import com.solvilix.biz.profile.presenter.contract.ProfileNavigationPresenter;
import com.solvilix.biz.profile.view.ProfileNavigationView;
import com.solvilix.biz.studyroom.common.status.StudyRoomStatusHelper;
import com.solvilix.biz.web.SolvilixWebPageActivity;

public class ProfileNavigationViewImpl extends BasePresenter<ProfileNavigationPresenter> implements ProfileNavigationView {

    private View rootView;

    /**
     * Each tile gets its own listener instance, but all share the same id-based dispatch; the root
     * view must contain every one of these ids, or findViewById returns null and
     * setOnClickListener fails.
     */
    public ProfileNavigationViewImpl(Activity activity, View rootView) {
        super(activity);
        this.rootView = rootView;

        this.rootView.findViewById(R.id.container_studyroom).setOnClickListener(new ContainerClickListener());
        this.rootView.findViewById(R.id.container_forum).setOnClickListener(new ContainerClickListener());
        this.rootView.findViewById(R.id.container_group).setOnClickListener(new ContainerClickListener());
        this.rootView.findViewById(R.id.container_choiceness).setOnClickListener(new ContainerClickListener());
        this.rootView.findViewById(R.id.container_campaign).setOnClickListener(new ContainerClickListener());
        this.rootView.findViewById(R.id.container_shop).setOnClickListener(new ContainerClickListener());
        this.rootView.findViewById(R.id.container_family).setOnClickListener(new ContainerClickListener());
        this.rootView.findViewById(R.id.container_course).setOnClickListener(new ContainerClickListener());
    }

    @Override
    public void openForum() {
        getActivity().startActivity(new Intent(getActivity(), ForumHomeActivity.class));
    }

    @Override
    public void openGroup() {
        // The cast requires the host activity to be a BaseActivity; any other Activity throws
        // ClassCastException here.
        GroupNavigator.clearTeamSelection((BaseActivity) getActivity());
    }

    @Override
    public void openCollection() {
        // All web destinations follow one pattern: HttpUrlBuilder makes the address absolute, then
        // it is loaded in SolvilixWebPageActivity.
        String url = HttpUrlBuilder.getAbsoluteUrl("https://www.learning.example/collection");
        Intent intent = SolvilixWebPageActivity.createIntent(getActivity(), url);
        getActivity().startActivity(intent);
    }

    @Override
    public void openCampaigns() {
        String url = HttpUrlBuilder.getAbsoluteUrl("https://www.learning.example/soup/mobile/campaigns");
        Intent intent = SolvilixWebPageActivity.createIntent(getActivity(), url);
        getActivity().startActivity(intent);
    }

    @Override
    public void openShop() {
        getActivity().startActivity(new Intent(getActivity(), SolvilixMallActivity.class));
    }

    @Override
    public void openFamily() {
        getActivity().startActivity(new Intent(getActivity(), SolvilixFamilyActivity.class));
    }

    @Override
    public void openCourse() {
        String url = HttpUrlBuilder.getAbsoluteUrl("https://www.learning.example/track/s/63afd7031/");
        Intent intent = SolvilixWebPageActivity.createIntent(getActivity(), url);
        getActivity().startActivity(intent);
    }

    @Override
    public void openStudyRoom() {
        // Entry into the study room is left to StudyRoomStatusHelper, which receives the activity
        // under the same BaseActivity cast as openGroup.
        StudyRoomStatusHelper.enter((BaseActivity) getActivity());
    }

    /**
     * Compares the clicked view's id against each tile id in turn; clicks have no effect while
     * getPresenter() is null. The choiceness tile reports onCollectionClicked, so its id and
     * callback names differ.
     */
    private class ContainerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.container_studyroom) {
                if (getPresenter() != null) {
                    getPresenter().onStudyRoomClicked();
                }
            } else if (v.getId() == R.id.container_forum) {
                if (getPresenter() != null) {
                    getPresenter().onForumClicked();
                }
            } else if (v.getId() == R.id.container_group) {
                if (getPresenter() != null) {
                    getPresenter().onGroupClicked();
                }
            } else if (v.getId() == R.id.container_choiceness) {
                if (getPresenter() != null) {
                    getPresenter().onCollectionClicked();
                }
            } else if (v.getId() == R.id.container_campaign) {
                if (getPresenter() != null) {
                    getPresenter().onCampaignClicked();
                }
            } else if (v.getId() == R.id.container_shop) {
                if (getPresenter() != null) {
                    getPresenter().onShopClicked();
                }
            } else if (v.getId() == R.id.container_family) {
                if (getPresenter() != null) {
                    getPresenter().onFamilyClicked();
                }
            } else if (v.getId() == R.id.container_course) {
                if (getPresenter() != null) {
                    getPresenter().onCourseClicked();
                }
            }
        }
    }
}
