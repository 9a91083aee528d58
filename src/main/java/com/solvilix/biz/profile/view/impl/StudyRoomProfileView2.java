/*
 * Drives the study-room profile screen. It finds the header, stat and info views in the activity's
 * layout, fills them from the show and set calls, and forwards taps and menu picks to the listener
 * returned by getView(). The mine flag is fixed at construction and decides which of the two
 * headers is visible and which menu createMenu inflates. The blacklist state and the follow
 * relation are kept in fields, so the next menu build can pick the block title and the fans menu.
 * The holders look up their views in their constructors, so the activity's content must already be
 * set when this class is built.
 */
package com.solvilix.biz.profile.view.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.android.BaseActivity;
import com.solvilix.biz.badge.AttainedBadgeWallActivity;
import com.solvilix.biz.common.mvp.BasePresenter;
import com.solvilix.biz.common.util.DateUtils;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.group.GroupNavigator;
import com.solvilix.biz.message.ShortMessageNewActivity;
import com.solvilix.biz.profile.activity.ProfileEditActivity;
import com.solvilix.biz.profile.presenter.contract.StudyRoomListener;
import com.solvilix.biz.profile.view.StudyRoomView;
import com.solvilix.biz.studyroom.common.constant.FollowStatus;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;
import com.solvilix.biz.studyroom.followlist.activity.StudyRoomFollowListActivity;
import com.solvilix.biz.studyroom.userpost.activity.StudyRoomUserPostActivity;
import com.solvilix.router.Router;
import com.solvilix.router.checkin.CheckinLauncher;

import org.apache.commons.lang.StringUtils;

public class StudyRoomProfileView2 extends BasePresenter<StudyRoomListener> implements StudyRoomView {

    /**
     * The host activity. Every holder resolves its views from it, and every open method starts
     * screens with it.
     */
    private Activity activity;
    private MyProfileHeader myHeader;
    private OtherProfileHeader otherHeader;
    /**
     * Set once in the constructor. It chooses the visible header, the menu family, and which
     * header receives the avatar, name and sex.
     */
    private boolean mine;
    /**
     * False until setBlacklisted, showAddedToBlacklist or showRemovedFromBlacklist runs.
     * createMenu reads it to pick the block title, and onMenuItemSelected reads it to choose
     * between direct removal and confirmed adding.
     */
    private boolean blacklisted;
    private StatHolder statHolder;
    private ProfileInfoHolder infoHolder;

    //用于menu菜单的切换
    private int relation;

    /**
     * Both headers are built whatever mine is, because each holder's constructor looks up its own
     * views; only their visibility differs. For example, mine=false sets the own header to GONE
     * and shows the other-user header.
     */
    public StudyRoomProfileView2(Activity activity, boolean mine) {
        super(activity);
        this.activity = activity;
        this.mine = mine;

        myHeader = new MyProfileHeader();
        otherHeader = new OtherProfileHeader();
        if (mine) {
            myHeader.show();
            otherHeader.hide();
        } else {
            myHeader.hide();
            otherHeader.show();
        }

        statHolder = new StatHolder();
        infoHolder = new ProfileInfoHolder();
    }

    /**
     * Gives the base class the id of the indicator wrapper view in the activity layout.
     */
    @Override
    protected int getIndicatorLayoutId() {
        return R.id.indicator_wrapper;
    }

    @Override
    public boolean createMenu(Menu menu) {
        // Clearing first lets the menu be rebuilt after relation or blacklisted changes without
        // duplicating items.
        menu.clear();
        if (mine) {
            getActivity().getMenuInflater().inflate(R.menu.biz_actionbar_studyroom_profile_mine, menu);
        } else {
            // Relation 2 or 3 selects the fans menu. `relation` stays 0 until showStat runs,
            // so a menu built before that uses the plain menu.
            if (relation == 2 || relation == 3) {
                getActivity().getMenuInflater().inflate(R.menu.biz_actionbar_studyroom_profile_other_fans, menu);
            } else {
                getActivity().getMenuInflater().inflate(R.menu.biz_actionbar_studyroom_profile_other, menu);
            }
        }

        // The block item is looked up only for another user's profile, so both non-mine menus must
        // contain it. findItem returns null for a missing id, and setTitle would then throw.
        if (!mine) {
            if (blacklisted) {
                menu.findItem(R.id.biz_actionbar_studyroom_profile_block).setTitle(
                        (R.string.biz_text_studyroom_remove_blacklist));
            } else {
                menu.findItem(R.id.biz_actionbar_studyroom_profile_block).setTitle(
                        (R.string.biz_text_studyroom_add_blacklist));
            }
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {

        // Stays false for items not handled here, so the caller can pass them on to other
        // handlers.
        boolean flag = false;

        if (item.getItemId() == R.id.biz_actionbar_studyroom_profile_edit) {
            getView().onEditClick();
            flag = true;
        } else if (item.getItemId() == R.id.biz_actionbar_studyroom_profile_block) {
            // Removal goes straight to the listener, while adding asks for confirmation first.
            // Neither path changes `blacklisted`; that happens later in showAddedToBlacklist
            // or showRemovedFromBlacklist.
            if (blacklisted) {
                getView().onRemoveFromBlacklist();
            } else {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.biz_text_profile_add_to_black_list_content)
                        .setPositiveButton(R.string.biz_text_profile_add_to_black_list_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getView().onAddToBlacklist();
                                    }
                                })
                        .setNegativeButton(R.string.common_text_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            flag = true;
        } else if (item.getItemId() == R.id.biz_actionbar_studyroom_profile_remove) {
            // Removing a follower is confirmed first. Cancel only dismisses the dialog, and the
            // listener is not called.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.biz_text_studyroom_remove_follower)
                    .setPositiveButton(R.string.common_text_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getView().onRemoveFollower();
                                }
                            })
                    .setNegativeButton(R.string.common_text_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            flag = true;
        }
        return flag;
    }

    @Override
    public void showAvatarAndName(String avatarUrl, String name) {

        // Only the header matching mine is bound; the hidden one keeps whatever it showed before.
        if (mine) {
            myHeader.bindAvatarName(avatarUrl, name);
        } else {
            otherHeader.bindAvatarName(avatarUrl, name);
        }
    }

    @Override
    public void showStat(int studyRoomPostCount, int studyRoomFollowCount, int studyRoomFollowerCount, int relation) {
        // The counts go in the order post, following, follower, matching the parameters of
        // StatHolder.setCounts.
        statHolder.setCounts(studyRoomPostCount, studyRoomFollowCount, studyRoomFollowerCount);
        // The other-user header is updated even on the own profile, where it is hidden, so its
        // click state always follows the last relation.
        otherHeader.setAttention(relation);

        // No menu rebuild is requested here, so the new value only takes effect the next time
        // createMenu runs.
        this.relation = relation;
    }

    @Override
    public void showGroupName(String groupName) {
        infoHolder.setGroupName(groupName);
    }

    @Override
    public void showStudyDays(int checkin_days) {
        infoHolder.setCheckinDays(checkin_days);
    }

    @Override
    public void showInfo(Integer sex, String birthday, String area, String school, String other) {

        // Sex goes to both the header icon and the info text, and the two map values differently.
        // For example, 2 shows the female icon but leaves the sex text empty.
        if (mine) {
            myHeader.bindSex(sex);
        } else {
            otherHeader.bindSex(sex);
        }
        infoHolder.bindInfo(sex, birthday, area, school, other);
    }

    @Override
    public void openProfileEdit(StudyRoomProfile profile) {
        Intent newIntent = ProfileEditActivity.newIntent(activity, profile);
        activity.startActivity(newIntent);
    }

    @Override
    public void openNewMessage(String username) {
        Intent intent = ShortMessageNewActivity.createIntent(activity, username);
        activity.startActivity(intent);
    }

    @Override
    public void openUserPosts(String userId, String nickname) {
        Intent intent = new Intent(StudyRoomUserPostActivity.createIntent(activity, userId, nickname));
        activity.startActivity(intent);
    }

    @Override
    public void openFollowers(String userId) {
        // The same list activity serves followers and followings; only the mode argument differs,
        // 1 here and 2 in openFollowings.
        Intent intent = StudyRoomFollowListActivity.newIntent(activity, 1, userId);
        activity.startActivity(intent);
    }

    @Override
    public void openFollowings(String userId) {
        Intent intent = StudyRoomFollowListActivity.newIntent(activity, 2, userId);
        activity.startActivity(intent);
    }

    @Override
    public void openBadgeWall(String userId, String avatarUrl, String nickname) {

        activity.startActivity(AttainedBadgeWallActivity.createIntent(activity, userId, avatarUrl, nickname));

    }

    // 展示用户打卡情况
    @Override
    public void openCheckins(String userId, String nickname, String avatarUrl, boolean mine) {

        // The mine parameter shadows the field, so the caller chooses between the own check-in
        // calendar and another user's check-in list.
        if (mine) {
            Router.get(CheckinLauncher.class).startCheckinCalendarActivity(getActivity());
        } else {
            Router.get(CheckinLauncher.class).startCheckinListActivity(getActivity(), userId, nickname, avatarUrl);
        }

    }

    @Override
    public void openGroup(long teamId) {
        // The held activity must be a BaseActivity, or this cast throws ClassCastException.
        GroupNavigator.openTeam((BaseActivity)activity, teamId);
    }

    @Override
    public void setBlacklisted(boolean flag) {
        // Sets the starting state without a toast. The two show methods below update the same
        // field after a listener action has completed.
        blacklisted = flag;
    }

    @Override
    public void showRemovedFromBlacklist() {
        showToast("已从黑名单移除");
        blacklisted = false;
    }

    @Override
    public void showAddedToBlacklist() {
        showToast("已加入黑名单");
        // As in showRemovedFromBlacklist, the menu title follows this change only when createMenu
        // runs again.
        blacklisted = true;
    }

    @Override
    public void setGroupVisible(boolean flag) {
        infoHolder.setGroupVisible(flag);
    }


    /**
     * Binds the three count cells and routes a tap on each cell to the matching listener call.
     */
    private class StatHolder {
        private View statView;
        private View postView;
        private View followingView;
        private View followerView;
        private TextView postText;
        private TextView followingText;
        private TextView followerText;

        StatHolder() {
            statView = activity.findViewById(R.id.layout_studyroom_profile_stat);

            postView = activity.findViewById(R.id.layout_studyroom_profile_post);
            postView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getView().onPostClick();
                }
            });

            followingView = activity.findViewById(R.id.layout_studyroom_profile_following);
            followingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getView().onFollowingClick();
                }
            });

            followerView = activity.findViewById(R.id.layout_studyroom_profile_follower);
            followerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getView().onFollowerClick();
                }
            });

            postText = (TextView) activity.findViewById(R.id.tv_studyroom_profile_post);
            followingText = (TextView) activity.findViewById(R.id.tv_studyroom_profile_following);
            followerText = (TextView) activity.findViewById(R.id.tv_studyroom_profile_follower);
        }

        void setCounts(int postCount, int followingCount, int followerCount) {
            // Concatenating with an empty string turns the count into text, so 12 becomes "12".
            // Passing the int alone would select TextView.setText(int), which treats the value as
            // a string resource id.
            postText.setText("" + postCount);
            followingText.setText("" + followingCount);
            followerText.setText("" + followerCount);
        }
    }

    /**
     * Header for another user's profile: avatar, name, sex icon, a message button, and a follow
     * button whose action depends on the last relation.
     */
    private class OtherProfileHeader {
        private View header;
        private ImageView avatar;
        private TextView nameText;
        private ImageView sexIcon;
        private View messageView;
        private TextView attentionText;

        /**
         * The last state passed to setAttention. It is 0 until then, so a tap before showStat
         * calls onFollow.
         */
        private int attentionState;

        OtherProfileHeader() {
            header = activity.findViewById(R.id.layout_studyroom_profile_other_header);
            avatar = (ImageView) header.findViewById(R.id.iv_studyroom_profile_other_avatar);
            nameText = (TextView) header.findViewById(R.id.tv_studyroom_profile_other_name);
            sexIcon = (ImageView) header.findViewById(R.id.iv_studyroom_profile_other_sex);

            messageView = header.findViewById(R.id.layout_studyroom_profile_message);
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getView().onMessageClick();
                }
            });

            attentionText = (TextView) header.findViewById(R.id.tv_studyroom_profile_attention);
            attentionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // States 0 and 3 follow, and states 1 and 2 unfollow. Any other value makes
                    // the tap do nothing.
                    switch (attentionState) {
                        case 0:
                            getView().onFollow();
                            break;
                        case 1:
                            getView().onUnfollow();
                            break;
                        case 2:
                            getView().onUnfollow();
                            break;
                        case 3:
                            getView().onFollow();
                            break;
                    }
                }
            });
        }

        void show() {
            header.setVisibility(View.VISIBLE);
        }

        void hide() {
            header.setVisibility(View.GONE);
        }

        void bindAvatarName(String avatarUrl, String name) {
            ImageLoader.loadImage(activity, avatar, avatarUrl);
            nameText.setText(name);
        }

        /**
         * A null sex hides the icon. A value of 1 shows the male icon, and every other value shows
         * the female icon.
         */
        void bindSex(Integer sex) {
            if (sex == null) {
                sexIcon.setVisibility(View.GONE);
            } else {
                sexIcon.setVisibility(View.VISIBLE);
                if (sex == 1) {
                    sexIcon.setImageResource(R.drawable.biz_icon_studyroom_profile_male);
                } else {
                    sexIcon.setImageResource(R.drawable.biz_icon_studyroom_profile_female);
                }
            }
        }

        void setAttention(int state) {
            attentionState = state;
            // The label comes from FollowStatus for the same state the click handler switches on,
            // so the label and the action change together.
            attentionText.setText(FollowStatus.getStatusText(state));
        }


    }

    /**
     * Header for the own profile. It has no buttons, only the avatar, name and sex icon.
     */
    private class MyProfileHeader {

        private View header;
        private ImageView avatar;
        private TextView nameText;
        private ImageView sexIcon;

        MyProfileHeader() {
            header = activity.findViewById(R.id.layout_studyroom_profile_my_header);
            avatar = (ImageView) header.findViewById(R.id.iv_studyroom_profile_my_avatar);
            nameText = (TextView) header.findViewById(R.id.tv_studyroom_profile_my_name);
            sexIcon = (ImageView) header.findViewById(R.id.iv_studyroom_profile_my_sex);
        }

        void show() {
            header.setVisibility(View.VISIBLE);
        }

        void hide() {
            header.setVisibility(View.GONE);
        }


        void bindAvatarName(String avatarUrl, String name) {
            ImageLoader.loadImage(activity, avatar, avatarUrl);
            nameText.setText(name);
        }

        /**
         * Same mapping as the other header: null hides the icon, 1 gives male, and anything else
         * gives female.
         */
        void bindSex(Integer sex) {
            if (sex == null) {
                sexIcon.setVisibility(View.GONE);
            } else {
                sexIcon.setVisibility(View.VISIBLE);
                if (sex == 1) {
                    sexIcon.setImageResource(R.drawable.biz_icon_studyroom_profile_male);
                } else {
                    sexIcon.setImageResource(R.drawable.biz_icon_studyroom_profile_female);
                }
            }
        }
    }

    /**
     * Binds the badge, check-in and group rows, which forward taps to the listener, and the text
     * fields for sex, birthday, area, school and info.
     */
    private class ProfileInfoHolder {
        private View badgeView;
        private View checkinView;
        private View groupView;
        private View groupPlaceholder;
        private TextView checkinText;
        private TextView groupText;
        private TextView sexText;
        private TextView birthdayText;
        private TextView areaText;
        private TextView schoolText;
        private TextView infoText;

        ProfileInfoHolder() {
            badgeView = activity.findViewById(R.id.layout_studyroom_profile_badge);
            badgeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getView().onBadgeClick();
                }
            });
            checkinView = activity.findViewById(R.id.layout_studyroom_profile_checkin);
            checkinView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getView().onCheckinClick();
                }
            });
            groupView = activity.findViewById(R.id.layout_studyroom_profile_group);
            groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getView().onGroupClick();
                }
            });
            // Shown in place of the group row when setGroupVisible(false) is called.
            groupPlaceholder = activity.findViewById(R.id.view_studyroom_profile_group_placeholder);

            checkinText = (TextView) activity.findViewById(R.id.tv_studyroom_profile_checkin);
            groupText = (TextView) activity.findViewById(R.id.tv_studyroom_profile_group);
            sexText = (TextView) activity.findViewById(R.id.tv_studyroom_profile_sex);
            birthdayText = (TextView) activity.findViewById(R.id.tv_studyroom_profile_birthday);
            areaText = (TextView) activity.findViewById(R.id.tv_studyroom_profile_area);
            schoolText = (TextView) activity.findViewById(R.id.tv_studyroom_profile_school);
            infoText = (TextView) activity.findViewById(R.id.tv_studyroom_profile_info);
        }

        void bindInfo(Integer sex, String birthday, String area, String school, String info) {

            // Only 1 and 0 produce a label. Null and any other value clear the text, so no stale
            // label from an earlier bind remains.
            if (sex == null) {
                sexText.setText("");
            }else {
                if (sex == 1) {
                    sexText.setText(R.string.biz_text_studyroom_male);
                } else if (sex == 0) {
                    sexText.setText(R.string.biz_text_studyroom_female);
                } else {
                    sexText.setText("");
                }
            }

            // The output pattern keeps only the month and the day, so the year is not shown.
            String formattedBirthday = DateUtils.formatIsoDateWithZone(birthday, "M月d日");
            birthdayText.setText(formattedBirthday);
            areaText.setText(area);
            // trimToEmpty turns null into an empty string and strips surrounding whitespace, so "
            // No.1 High " becomes "No.1 High".
            schoolText.setText(StringUtils.trimToEmpty(school));
            infoText.setText(info);
        }

        void setGroupName(String groupName) {
            groupText.setText(groupName);
        }

        void setCheckinDays(int checkinDays) {
            // String concatenation also avoids the setText(int) resource-id overload; 7 is shown
            // as "7" followed by the day suffix.
            checkinText.setText(checkinDays + "天");
        }

        void setGroupVisible(boolean flag) {
            // The group row and its placeholder always take opposite states: true shows the row
            // and hides the placeholder, and false does the reverse.
            groupView.setVisibility(flag ? View.VISIBLE : View.GONE);
            groupPlaceholder.setVisibility(flag ? View.GONE : View.VISIBLE);
        }
    }

}
