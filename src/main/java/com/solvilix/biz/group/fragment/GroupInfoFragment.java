/*
 * Shows a group's details (leader, creation date, foldable description and current badge) from a
 * Group passed as JSON in the fragment arguments. The is_my_group flag reveals the deskmate,
 * invite, notification and quit rows, and the manage row also requires the current user to be the
 * leader; the member-rank row is shown to everyone. Badges are fetched in onCreateView into the
 * badges cache, which the badge-info click, showBadges and fetchBadges hand to a GroupBadgePopup.
 * Quitting goes through a confirmation GroupDialog and then GroupService.quitGroup, after which
 * the team selection is cleared, GroupQuitEvent is posted and the activity finishes.
 */
package com.solvilix.biz.group.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.api.service.GroupService;
import com.solvilix.biz.common.model.Group;
import com.solvilix.biz.common.model.GroupBadge;
import com.solvilix.biz.common.util.DateUtils;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.common.util.SpanBuilder;
import com.solvilix.biz.group.GroupNavigator;
import com.solvilix.biz.group.activity.GroupInviteActivity;
import com.solvilix.biz.group.activity.GroupNotificationActivity;
import com.solvilix.biz.group.cview.GroupDialog;
import com.solvilix.biz.group.ui.GroupBadgePopup;
import com.solvilix.biz.misc.event.GroupQuitEvent;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.community.activity.GroupManageActivity;
import com.solvilix.community.activity.GroupUserRankActivity;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GroupInfoFragment extends BizBase {
    private Group group;
    private ImageView badgeImage;
    private TextView badgeTitleView;
    private TextView badgePointsView;
    private TextView leaderView;
    private TextView createTimeView;
    private TextView descriptionView;
    private TextView foldButton;
    /**
     * Created and attached to the activity in onCreateView; every badge-popup method here goes
     * through it, so none of them work before that.
     */
    private GroupBadgePopup badgeHelper;
    /**
     * Cache of the last fetched badge list, refilled in place with clear and addAll on the main
     * thread by loadBadges and fetchBadges, and read by the badge-info click and showBadges.
     */
    private List<GroupBadge> badges = new ArrayList<>();
    private boolean badgesLoaded = false;

    /**
     * The Group is serialized to JSON for the Bundle and rebuilt with Group.fromJson in
     * onCreateView, so the fragment works on its own copy rather than the caller's object.
     */
    public static GroupInfoFragment newInstance(Group group, boolean isMyGroup) {
        GroupInfoFragment fragment = new GroupInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("group_info", Group.toJson(group));
        bundle.putBoolean("is_my_group", isMyGroup);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Compared with group.leader.id below to decide whether the manage row appears.
        long userId = UserPreferences.getUserId(getActivity());
        final boolean isMyGroup = getArguments().getBoolean("is_my_group");
        group = Group.fromJson(getArguments().getString("group_info"),Group.class);
        View root = inflater.inflate(R.layout.biz_fragment_group_information, container, false);

        LinearLayout mGroupBadgeInfo = (LinearLayout) root.findViewById(R.id.group_badge_info);
        // Hands the popup the cache as it stands at click time, which is still empty until
        // loadBadges has delivered; the second argument carries isMyGroup.
        mGroupBadgeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isMyGroup) {
                    badgeHelper.setBadges(badges, true);
                } else {
                    badgeHelper.setBadges(badges, false);
                }
            }
        });
        badgeImage = (ImageView) root.findViewById(R.id.group_badge);
        badgeTitleView = (TextView) root.findViewById(R.id.badge_title);
        badgePointsView = (TextView) root.findViewById(R.id.badge_points);
        leaderView = (TextView) root.findViewById(R.id.group_leader);
        createTimeView = (TextView) root.findViewById(R.id.group_create_time);
        descriptionView = (TextView) root.findViewById(R.id.group_description);
        foldButton = (TextView) root.findViewById(R.id.fold_button);
        foldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state records whether the description is capped at five
                // lines: a selected button lifts the cap on tap, an unselected one restores it.
                if (v.isSelected()) {
                    collapseDescription();
                } else {
                    expandDescription();
                }
            }
        });
        badgeHelper = new GroupBadgePopup();
        badgeHelper.attach(getActivity());

        LinearLayout memberLayout = (LinearLayout) root.findViewById(R.id.group_member_layout);
        memberLayout.setVisibility(View.VISIBLE);
        memberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(GroupUserRankActivity.createIntent(getActivity(), group.id));
            }
        });
        if(isMyGroup) {
            LinearLayout linearLayout = (LinearLayout) root.findViewById(R.id.group_deskmate_layout);
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(SolvilixWebPageActivity.createIntent(getActivity(), "https://www.app.example/web/deskmate/"));
                }
            });

            LinearLayout layout = (LinearLayout) root.findViewById(R.id.group_invite_layout);
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(GroupInviteActivity.createIntent(getActivity(), group));
                }
            });

            // The manage row also requires the current user to be the group's leader.
            if(group.leader.id == userId) {
                LinearLayout manageLayout = (LinearLayout) root.findViewById(R.id.group_manage_layout);
                manageLayout.setVisibility(View.VISIBLE);
                manageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(GroupManageActivity.createIntent(getActivity()));
                    }
                });
            }
            LinearLayout groupNotification = (LinearLayout) root.findViewById(R.id.group_notification_layout);
            groupNotification.setVisibility(View.VISIBLE);
            groupNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(GroupNotificationActivity.createIntent(getActivity(), group.id));
                }
            });

            Button quitButton = (Button) root.findViewById(R.id.quit_button);
            quitButton.setVisibility(View.VISIBLE);
            quitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quitGroup();
                }
            });
        }
        // loadBadges is asynchronous, so the badge views fill in later, while bindGroupInfo binds
        // the text fields right away.
        loadBadges();
        bindGroupInfo();
        return root;
    }

    private void bindGroupInfo() {
        leaderView.setText(group.leader.username);
        createTimeView.setText(String.format("创办时间：%s", DateUtils.toSlashDate(group.createTime)));
        descriptionView.setText(group.description);
        // getLineCount is only meaningful after layout, so the check is posted to run once the
        // text is measured. A description over five lines shows the fold button and starts capped
        // at five; with five or fewer lines the button's visibility is not touched.
        descriptionView.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = descriptionView.getLineCount();
                if (lineCount > 5) {
                    foldButton.setVisibility(View.VISIBLE);
                    expandDescription();
                }
            }
        });
    }

    /**
     * Caps the description at five lines and marks the fold button selected, which the click
     * listener reads on the next tap.
     */
    private void expandDescription() {
        foldButton.setText("展开");
        foldButton.setSelected(true);
        descriptionView.setMaxLines(5);
    }

    /**
     * Raises the cap to 100 lines and clears the selected state, so the next tap caps the text
     * again.
     */
    private void collapseDescription() {
        foldButton.setText("收起");
        foldButton.setSelected(false);
        descriptionView.setMaxLines(100);
    }


    /**
     * Builds a confirmation dialog showing the group's name and emblem, with a colored confirm
     * label. When the dialog calls the interceptor's allowDismiss, it starts the quit request and
     * returns true, letting the dialog dismiss.
     */
    private void quitGroup() {
        int color = getResources().getColor(R.color.color_e55_red_te55_red);
        View view = View.inflate(getActivity(), R.layout.biz_layout_group_quit_group, null);
        TextView groupName = (TextView) view.findViewById(R.id.group_name);
        ImageView groupIcon = (ImageView) view.findViewById(R.id.group_icon);
        groupName.setText(group.name);
        ImageLoader.loadImage(getActivity(), groupIcon, group.emblemUrl);
        SpannableStringBuilder verify = new SpanBuilder("确定退出").setColor(color).build();
        new GroupDialog.GroupDialogBuilder(getActivity())
                .setContentView(view)
                .setButtonText(verify)
                .setInterceptor(new GroupDialog.ClickInterceptor() {
                    @Override
                    public boolean allowDismiss() {
                        requestQuitGroup();
                        return true;
                    }
                })
                .create();
    }

    /**
     * Sends the quit request on an IO thread and handles the reply on the main thread, bound to
     * the fragment's lifetime. On success the team selection is cleared and GroupQuitEvent is
     * posted before the activity finishes; on failure the message is toasted only when
     * handleException declines the error.
     */
    private void requestQuitGroup() {
        showLoading();
        GroupService.getInstance(getActivity())
                .quitGroup(group.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonElement>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        if(!isActivityAlive()) {
                            return;
                        }
                        hideLoading();
                        GroupNavigator.clearTeamSelection(getContext());
                        EventBusHelper.post(new GroupQuitEvent());
                        getActivity().finish();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if(!isActivityAlive()) {
                            return;
                        }
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }

                    @Override
                    public void onAuthenticationFailure() {
                        if(!isActivityAlive()) {
                            return;
                        }
                        hideLoading();
                        toast("登录超时，请重新登录");
                    }
                });
    }

    /**
     * Fetches the badges and reduces them to one badge to display: the last awarded badge in list
     * order, or the first badge when none is awarded. With A and D not awarded and B and C
     * awarded, filter passes B and C and lastOrDefault emits C; with none awarded it emits A. An
     * empty list becomes Observable.empty, so onSuccess never runs and the badge views stay
     * unchanged.
     */
    private void loadBadges() {
        GroupService.getInstance(getActivity())
                .getGroupBadges(group.id)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<GroupBadge>>() {
                    @Override
                    public void call(List<GroupBadge> groupBadges) {
                        // The full list is cached before the reduction, so the popup can still
                        // show every badge, awarded or not.
                        badges.clear();
                        badges.addAll(groupBadges);
                    }
                })
                .flatMap(new Func1<List<GroupBadge>, Observable<GroupBadge>>() {
                    @Override
                    public Observable<GroupBadge> call(List<GroupBadge> groupBadges) {
                        if (groupBadges.isEmpty()) {
                            return Observable.empty();
                        }
                        return Observable.from(groupBadges)
                                .filter(new Func1<GroupBadge, Boolean>() {
                                    @Override
                                    public Boolean call(GroupBadge groupBadge) {
                                        return groupBadge.isAwarded;
                                    }
                                }).lastOrDefault(groupBadges.get(0));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<GroupBadge>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<GroupBadge>() {
                    @Override
                    public void onSuccess(GroupBadge data) {
                        showBadge(data);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }

    /**
     * Awarded badges load as-is, while unawarded ones go through a grayscale transformation; the
     * points text is formatted from groupBadge.points.
     */
    private void showBadge(GroupBadge groupBadge) {
        if (groupBadge.isAwarded) {
            ImageLoader.loadBitmap(getActivity(), badgeImage, groupBadge.img);
        } else {
            ImageLoader.loadImageWithTransform(getActivity(), badgeImage, groupBadge.img,
                    new ImageLoader.GrayscaleTransformation(getActivity()), false);
        }
        badgeTitleView.setText(groupBadge.title);
        badgePointsView.setText(String.format("周成长值达到 %s", groupBadge.points));
    }

    /**
     * Shows the badge popup, fetching over the network when the cache is empty and otherwise
     * passing the cached list at once, always with true as the second argument.
     */
    public void showBadges() {
        if (badges.size() == 0 || badges == null) {
            fetchBadges();
        } else {
            badgeHelper.setBadges(badges, true);
        }
    }

    /**
     * Like loadBadges but without reducing the list: it refills the cache and shows the whole list
     * in the popup, with a loading state that is hidden on both success and failure.
     */
    private void fetchBadges() {
        showLoading();
        GroupService.getInstance(getActivity())
                .getGroupBadges(group.id)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<GroupBadge>>() {
                    @Override
                    public void call(List<GroupBadge> groupBadges) {
                        badges.clear();
                        badges.addAll(groupBadges);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<GroupBadge>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<List<GroupBadge>>() {
                    @Override
                    public void onSuccess(List<GroupBadge> data) {
                        badgeHelper.setBadges(data, true);
                        hideLoading();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        hideLoading();
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }

    /**
     * Delegates to the popup created in onCreateView, as isBadgeDialogShowing does, so both are
     * valid only after that has run.
     */
    public void dismissBadges() {
        badgeHelper.hide();
    }

    public boolean isBadgeDialogShowing() {
        return badgeHelper.isShown();
    }
}
