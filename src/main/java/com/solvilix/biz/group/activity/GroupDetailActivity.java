/*
 * Shows one group's detail screen: a header that subclasses supply, three tabs backed by a
 * ViewPager, and a floating post button. Loading runs in two steps, started by startLoading. First
 * the current user's group relationship is fetched, then the group named by the team_id intent
 * extra, and only a loaded group builds the pager. Subclasses get both results through abstract
 * callbacks, and their isJoined answer picks the first tab and whether the post button may appear.
 * Tab clicks, page swipes and topic-list scroll callbacks all go through selectTab, showFab and
 * hideFab, which share the showingFab and hidingFab flags.
 */
package com.solvilix.biz.group.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.api.service.GroupService;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.model.Group;
import com.solvilix.biz.common.model.GroupUser;
import com.solvilix.biz.group.GroupNavigator;
import com.solvilix.biz.group.fragment.BaseTopicListFragment;
import com.solvilix.biz.group.fragment.GroupInfoFragment;
import com.solvilix.biz.group.fragment.TeamForumFragment;
import com.solvilix.biz.group.fragment.TeamThreadListFragment;
import com.solvilix.community.activity.NewTopicActivity;

/**
 * onCreate only wires views and listeners and sends no request, so the first load must come from a
 * call to startLoading.
 */
public abstract class GroupDetailActivity extends SnapshotFeedbackActivity implements
        BaseTopicListFragment.TopicListListener {

    /**
     * Read once from the intent, with -1 when the extra is absent, and passed unchanged to
     * getGroupById.
     */
    private long teamId;
    private IndicatorWrapper indicator;
    private FloatingActionButton postButton;
    /**
     * The animators are kept so that starting the opposite transition can cancel the one still
     * running.
     */
    private ViewPropertyAnimator showAnimator;
    private ViewPropertyAnimator hideAnimator;
    /**
     * Each flag is true while its transition is in progress, which stops the same transition from
     * restarting. The flag is cleared in its animator's end callback.
     */
    private boolean showingFab = false;
    private boolean hidingFab = false;

    private FrameLayout headerContainer;
    private LinearLayout infoTab;
    private LinearLayout newestTab;
    private LinearLayout starredTab;
    private ViewPager viewPager;
    /**
     * Set by the pager adapter each time it creates page 0, so onBackPressed can reach the badge
     * dialog. It stays null until that page has been built.
     */
    protected GroupInfoFragment infoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_user_group);
        teamId = getIntent().getLongExtra("team_id", -1L);
        indicator = (IndicatorWrapper) findViewById(R.id.indicator);
        // A retry from the failure indicator restarts the whole two-step load, not just the
        // request that failed.
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                startLoading();
            }
        });

        postButton = (FloatingActionButton) findViewById(R.id.post);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(NewTopicActivity.createGroupIntent(getApplicationContext()));
            }
        });

        headerContainer = (FrameLayout) findViewById(R.id.group_header_container);
        // Tab indexes match the adapter positions: 0 is info, 1 is newest and 2 is starred.
        infoTab = (LinearLayout) findViewById(R.id.container_info);
        infoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        newestTab = (LinearLayout) findViewById(R.id.container_newest);
        newestTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        starredTab = (LinearLayout) findViewById(R.id.container_starred);
        starredTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });
        // The pager has no adapter until setupPager runs, after the group has loaded.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    public void startLoading() {
        loadGroupUser();
    }

    public long getTeamId() {
        return teamId;
    }

    /**
     * The loading indicator shown here stays up through both requests and is hidden only when the
     * group request succeeds.
     */
    private void loadGroupUser() {
        //先获取用户与小组的关系,再加载小组信息
        String userId = UserPreferences.getUserIdOrEmpty(this);
        showLoadingIndicator();
        // The request runs on the io scheduler, its result arrives on the main thread, and it is
        // dropped once the activity is destroyed.
        GroupService.getInstance(this).getGroupUserInfo(userId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(this.<GroupUser>bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<GroupUser>() {
                    @Override
                    public void onSuccess(GroupUser groupUser) {
                        handleGroupUser(groupUser);
                    }

                    private void handleGroupUser(GroupUser groupUser) {
                        // Only a nonzero team id from the user record is passed to GroupNavigator.
                        // That id comes from the user record and may differ from this screen's
                        // teamId.
                        if (groupUser.team.id != 0L) {
                            GroupNavigator.selectTeam((Context) GroupDetailActivity.this, groupUser
                                    .team.id);
                        }
                        // loadGroup is only started here and its result is posted back to the main
                        // thread later, so onGroupUserLoaded always runs before handleGroup and,
                        // with it, before setupPager calls isJoined.
                        loadGroup();
                        onGroupUserLoaded(groupUser);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // A 404 on the relationship still lets the group load, after telling the
                        // subclass. Any other failure shows the failure indicator, and the retry
                        // starts again from the relationship request.
                        if (isDataError404(error)) {
                            onGroupNotFound();
                            //仍然加载小组信息
                            loadGroup();
                        } else {
                            showError();
                        }
                    }
                });
    }

    private void loadGroup() {
        GroupService.getInstance(this).getGroupById(teamId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(this.<Group>bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<Group>() {
                    @Override
                    public void onSuccess(Group group) {
                        handleGroup(group);
                    }

                    private void handleGroup(Group group) {
                        // The pager is built before onGroupLoaded, so isJoined at this point
                        // reflects only what onGroupUserLoaded or onGroupNotFound set up.
                        setupPager(group);
                        onGroupLoaded(group);
                        hideLoading();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        showError();
                    }
                });
    }

    public abstract void onGroupLoaded(Group group);

    public abstract void onGroupUserLoaded(GroupUser groupUser);

    /**
     * Asked when the pager is built, on every tab change and when pages are created. The answer
     * picks the starting tab, decides whether the post button may show, and decides whether topic
     * lists report their scrolling.
     */
    public abstract boolean isJoined();

    public abstract void onGroupNotFound();

    /**
     * Header views stack in the container in the order they are added.
     */
    public void addGroupHeaderView(View view) {
        headerContainer.addView(view);
    }

    private void setupPager(Group group) {
        // Each successful group load installs a fresh adapter built from that Group.
        GroupPagerAdapter adapter = new GroupPagerAdapter(getSupportFragmentManager(), group);
        viewPager.setAdapter(adapter);
        // A limit of 2 next to the current page keeps all three pages alive once they exist.
        viewPager.setOffscreenPageLimit(2);
        // Members start on the newest-topics tab and everyone else starts on the info tab.
        if (isJoined()) {
            selectTab(1);
        } else {
            //默认选中小组信息
            selectTab(0);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes go through selectTab so the tab highlight and the post button follow the
                // visible page.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Moves the pager and then syncs the three tab states and the button. Tab 0 always hides the
     * button, while tabs 1 and 2 show it only for members. A position outside 0 to 2 moves the
     * pager but leaves the tabs and the button unchanged.
     */
    protected void selectTab(int position) {
        viewPager.setCurrentItem(position);
        switch (position) {
            case 0:
                infoTab.setSelected(true);
                newestTab.setSelected(false);
                starredTab.setSelected(false);
                hideFab();
                break;
            case 1:
                infoTab.setSelected(false);
                newestTab.setSelected(true);
                starredTab.setSelected(false);
                if (isJoined()) {
                    showFab();
                } else {
                    hideFab();
                }
                break;
            case 2:
                infoTab.setSelected(false);
                newestTab.setSelected(false);
                starredTab.setSelected(true);
                if (isJoined()) {
                    showFab();
                } else {
                    hideFab();
                }
                break;
        }
    }

    /**
     * These are reached only from topic lists that got this activity as their listener, which the
     * adapter does for members only.
     */
    @Override
    public void onScrollUp() {
        showFab();
    }

    @Override
    public void onScrollDown() {
        hideFab();
    }

    private void showLoadingIndicator() {
        if (indicator != null) {
            indicator.showLoadingIndicator();
        }
    }

    private void showError() {
        if (indicator != null) {
            indicator.showFailureIndicator();
        }
    }

    private void hideLoading() {
        if (indicator != null) {
            indicator.hideIndicator();
        }
    }

    /**
     * Does nothing if a show is already running. Otherwise it cancels a running hide and slides
     * the button back to zero translation, making it visible first so the slide can be seen.
     */
    private void showFab() {
        if (!showingFab) {
            showingFab = true;
            if (hidingFab && hideAnimator != null) {
                hideAnimator.cancel();
            }

            if (postButton != null) {
                postButton.setVisibility(View.VISIBLE);
                showAnimator = postButton.animate()
                        .translationY(0)
                        .setListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator animator) {
                                showingFab = false;
                            }
                        });
                showAnimator.start();
            }
        }

    }

    /**
     * Slides the button down by its own height plus 100 pixels, so a 168-pixel button moves 268
     * pixels. It animates only while the button is visible, and a running show is cancelled first.
     */
    private void hideFab() {
        if (!hidingFab) {
            hidingFab = true;
            if (showingFab && showAnimator != null) {
                showAnimator.cancel();
            }

            if (postButton != null && postButton.getVisibility() == View.VISIBLE) {
                hideAnimator = postButton.animate()
                        .translationY(postButton.getHeight() + 100)
                        .setListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator animator) {
                                hidingFab = false;
                            }
                        });
                hideAnimator.start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open badge dialog on the info page, and only a second press leaves
        // the screen.
        if (infoFragment != null && infoFragment.isBadgeDialogShowing()) {
            infoFragment.dismissBadges();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Supplies three fixed pages, all built from the single Group passed in.
     */
    private class GroupPagerAdapter extends FragmentStatePagerAdapter {

        private Group group;

        public GroupPagerAdapter(FragmentManager fm, Group group) {
            super(fm);
            this.group = group;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    infoFragment = GroupInfoFragment.newInstance(group, isJoined());
                    return infoFragment;
                case 1:
                    // Both the group id and its forum id are needed here, so group.forum must be
                    // present.
                    TeamForumFragment newest = TeamForumFragment.newInstance(group.id, group
                            .forum.id);
                    // Only members' lists get this activity as their listener, so a non-member's
                    // scrolling never moves the post button.
                    if (isJoined()) {
                        newest.setListener(GroupDetailActivity.this);
                    }
                    return newest;
                case 2:
                    TeamThreadListFragment starred = TeamThreadListFragment.newInstance(group.id);
                    if (isJoined()) {
                        starred.setListener(GroupDetailActivity.this);
                    }
                    return starred;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
