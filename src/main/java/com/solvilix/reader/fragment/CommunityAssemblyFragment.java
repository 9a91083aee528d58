/*
 * Builds the community home panel: a header with the user's nickname and avatar, a vertical menu
 * of community sections, and indicator dots driven by notifications. onCreateView inflates the
 * header, sets each tracked notification type to -1 in mNotifyIdsMap, and then renders the menu
 * rows, recording each one in mMenuViewMap by its title resource id. update, called through
 * HomeActivity.INotification, resets every id and dot, then stores the incoming notification ids
 * and shows the matching dots. The click handlers read those stored ids to choose which activity
 * to open and which id to pass on, so the map must be seeded before any lookup.
 */
package com.solvilix.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.account.UserCache;
import com.solvilix.common.activity.BadgeActivity;
import com.solvilix.community.activity.FootprintActivity;
import com.solvilix.community.activity.FootprintDetailsActivity;
import com.solvilix.community.activity.FootprintReplyedCommentActivity;
import com.solvilix.community.activity.ForumActivity;
import com.solvilix.community.activity.MyProfileActivity;
import com.solvilix.community.checkin.CheckinCalendarActivity;
import com.solvilix.community.checkin.CheckinNotify;
import com.solvilix.community.helper.GroupRouteController;
import com.solvilix.community.model.GroupNotify;
import com.solvilix.model.User;
import com.solvilix.notification.NotificationType;
import com.solvilix.notification.NotifyInfo;
import com.solvilix.notification.NotifyUtils;
import com.solvilix.reader.R;
import com.solvilix.reader.activity.HomeActivity;
import com.solvilix.reader.activity.ReaderMessageActivity;
import com.solvilix.util.Misc;
import com.solvilix.widget.RoundImageView;

import java.util.List;

/**
 * 社区主板块
 */
public class CommunityAssemblyFragment extends ReaderFragment implements HomeActivity.INotification {

    /**
     * Request code for MyProfileActivity; onActivityResult checks it to decide whether to reload
     * the avatar.
     */
    private static int GO_MYPROFILE = 32;
    //菜单图标和标题
    private int[] menuIcons = {R.drawable.icon_forum, R.drawable.icon_group, R.drawable.icon_choiceness,
            R.drawable.icon_punch_card, R.drawable.icon_message};
    /**
     * Parallel to menuIcons by index. Each title id also serves as the row's tag and map key, so
     * titles must be distinct and must match a case in onMenuClickListener.
     */
    private int[] menuTitles = {R.string.label_forum, R.string.label_team, R.string.label_choiceness,
            R.string.label_check_in, R.string.short_message};

    private TextView mTvUserName;
    private ImageView mBadgeNotifyIndicator;
    private RoundImageView mUserAvatarImage;
    private LinearLayout mMenuContainer;
    /**
     * key is the notify type, value is the notifyId (-1 if none)
     */
    private SparseArray<Long> mNotifyIdsMap = new SparseArray<Long>();
    /**
     * key is the title string resource id, value is menu view
     */
    private SparseArray<View> mMenuViewMap = new SparseArray<View>();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view is built or while the fragment is detached, so both
        // the attach state and mTvUserName are checked before the nickname is refreshed.
        if (isVisibleToUser && isAttached()) {
            User user = UserCache.user(getActivity());
            if (user != null && mTvUserName != null) {
                mTvUserName.setText(user.nickname);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_communityassembly, container, false);
        mBadgeNotifyIndicator = (ImageView) rootView.findViewById(R.id.indicator);
        mMenuContainer = (LinearLayout) rootView.findViewById(R.id.container_menu);
        LinearLayout containerAvator = (LinearLayout) rootView.findViewById(R.id.container_avatar);
        containerAvator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMyProfileActivity();
            }
        });
        mTvUserName = (TextView) rootView.findViewById(R.id.username);
        if (isAttached()) {
            mTvUserName.setText(UserCache.user(getActivity()).nickname);
        }
        mUserAvatarImage = (RoundImageView) rootView.findViewById(R.id.avatar);
        mUserAvatarImage.setImageUrl(UserCache.user(getActivity()).avatar);

        // The map is seeded before the rows are built. Later update calls depend on both the
        // seeded map and the rows that renderMenu stores in mMenuViewMap.
        initNotificationMap();
        renderMenu();
        return rootView;
    }

    private void renderMenu() {
        int length;
        // Uses the shorter array's length, so any unmatched trailing icon or title is dropped.
        // Both arrays hold five entries, so all five rows render.
        if (menuIcons.length < menuTitles.length) {
            length = menuIcons.length;
        } else {
            length = menuTitles.length;
        }

        for (int i = 0; i < length; i++) {
            ViewGroup vg = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.menu_item,
                    null
            );
            Misc.disableHardwareAcceleration(vg.findViewById(R.id.item_top_line));
            Misc.disableHardwareAcceleration(vg.findViewById(R.id.item_line));
            ImageView iv = (ImageView) vg.findViewById(R.id.icon);
            TextView tv = (TextView) vg.findViewById(R.id.title);
            iv.setImageDrawable(getActivity().getResources().getDrawable(menuIcons[i]));
            tv.setText(getActivity().getResources().getString(menuTitles[i]));
            // The title id is stored as an Integer tag; onMenuClickListener unboxes it to pick the
            // destination.
            vg.setTag(menuTitles[i]);
            vg.setOnClickListener(new onMenuClickListener());
            // The last two rows (indexes 3 and 4 of five: check-in and messages) get a margin15
            // top margin and a visible top line, which sets them apart as a group.
            if (i == length - 1 || i == length - 2) {
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
                ll.topMargin = (int) getResources().getDimension(R.dimen.margin15);
                vg.findViewById(R.id.item_top_line).setVisibility(View.VISIBLE);
                vg.setLayoutParams(ll);
            }
            // Keyed by title id so that update can find a row's indicator without scanning the
            // container.
            mMenuViewMap.put(menuTitles[i], vg);
            mMenuContainer.addView(vg);
        }
    }


    private void startMyProfileActivity() {
        if (isAttached()) {
            // -1 means no pending badge notification. If a badge is pending, tapping the header
            // opens the badge screen with that id instead of the profile.
            long badgeNotifyId = mNotifyIdsMap.get(NotificationType.TYPE_RECEIVE_BADGE_INT);
            if (badgeNotifyId != -1) {
                Intent intent = BadgeActivity.createIntent(getActivity(), badgeNotifyId);
                startActivity(intent);
            } else {
                startActivityForResult(
                        new Intent(getActivity(), MyProfileActivity.class), GO_MYPROFILE
                );
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The avatar is reloaded from UserCache only when the profile screen reports
        // AVATAR_CHANGED for this request.
        if (requestCode == GO_MYPROFILE && resultCode == MyProfileActivity.AVATAR_CHANGED) {
            mUserAvatarImage.setImageUrl(UserCache.user(getActivity()).avatar);
        }
    }

    private class onMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Relies on the Integer tag set in renderMenu; a tag that matches no case does
            // nothing.
            int lableId = (Integer) v.getTag();
            switch (lableId) {
                case R.string.label_forum:
                    startActivity(buildForumIntent());
                    break;
                case R.string.label_team:
                    routeMyGroup();
                    break;
                case R.string.label_choiceness:
                    startActivity(buildChoicenessIntent());
                    break;
                case R.string.label_check_in:
                    startActivity(buildCheckinIntent());
                    break;
                case R.string.short_message:
                    startActivity(ReaderMessageActivity.createShortMessageIntent(getActivity()));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Collects the four check-in notification ids, each -1 when absent, into one CheckinNotify for
     * the calendar screen.
     */
    private Intent buildCheckinIntent() {
        long makupNotifyId = mNotifyIdsMap.get(NotificationType.TYPE_CHECKIN_MAKEUP_INT);
        long favorNotifyId = mNotifyIdsMap.get(NotificationType.TYPE_CHECKIN_BEFAVORED_INT);
        long commentNotifyId = mNotifyIdsMap.get(NotificationType.TYPE_CHECKIN_BECOMMENTED_INT);
        long monthCalendar = mNotifyIdsMap.get(NotificationType.TYPE_CHECKIN_MONTH_CALENDAR_INT);
        CheckinNotify checkinNotify = new CheckinNotify();
        checkinNotify.setCommentNotifyId(commentNotifyId);
        checkinNotify.setFavorNotifyId(favorNotifyId);
        checkinNotify.setMakupNotifyId(makupNotifyId);
        checkinNotify.setMonthCalendarNotifyId(monthCalendar);
        return CheckinCalendarActivity.createIntent(getActivity(), checkinNotify);
    }

    private Intent buildForumIntent() {
        // After seeding, the map holds at least the 11 tracked types, plus any other types that
        // update has stored.
        Log.i("map size", "" + mNotifyIdsMap.size());
        long forumNotifyId = mNotifyIdsMap.get(NotificationType.TYPE_FORUM_MENTIONS_INT);
        return ForumActivity.createIntent(getActivity(), forumNotifyId);
    }

    private Intent buildChoicenessIntent() {
        long choicenessNewArticleNotifyId = mNotifyIdsMap.get(NotificationType.TYPE_CHOICENESS_NEW_ARTICLE_INT);
        long choicenessNewCommentReplyNotifyId = mNotifyIdsMap.get(NotificationType.TYPE_CHOICENESS_COMMENT_REPLY_INT);
        // Priority: a pending comment reply wins, then a new article, then the plain list.
        // Example: reply -1 and article 7 gives FootprintDetailsActivity.createIntent(activity,
        // true); both -1 gives FootprintActivity.
        return choicenessNewCommentReplyNotifyId != -1 ?
                new Intent(getActivity(), FootprintReplyedCommentActivity.class) :
                choicenessNewArticleNotifyId != -1 ?
                        FootprintDetailsActivity.createIntent(getActivity(), true) : new Intent(getActivity(), FootprintActivity.class);
    }

    private void routeMyGroup() {
        long noticeNotifyId = mNotifyIdsMap.get(NotificationType.TYPE_GROUP_MESSAGE_INT);
        long newTopicNotifyId = mNotifyIdsMap.get(NotificationType.TYPE_GROUP_NEW_THREAD_INT);
        GroupNotify notify = new GroupNotify();
        // Only notifications that are present, meaning not -1, are copied into the GroupNotify
        // along with their has-flags.
        if (noticeNotifyId != -1) {
            notify.setNoticeNotifyId(noticeNotifyId);
            notify.setHasNotice(true);
        }
        if (newTopicNotifyId != -1) {
            notify.setNewTopicNotifyId(newTopicNotifyId);
            notify.setHasNewTopic(true);
        }
        // The route is chosen by GroupRouteController from the notify object and the base activity
        // supplied by the parent class.
        GroupRouteController.routeMyGroup(getBaseActivity(), notify);
    }

    @Override
    public void update(List<NotifyInfo> notifyInfoList) {
        // Clears first because each call carries the full current set; without this, dots and ids
        // from an earlier update would persist.
        clearAllNotification();
        for (int i = 0; i < notifyInfoList.size(); i++) {
            View menu = null;
            NotifyInfo notifyInfo = notifyInfoList.get(i);
            // Every type is stored, tracked or not. If the list holds two notifications of the
            // same type, the later one's id wins.
            mNotifyIdsMap.put(notifyInfo.getType(), notifyInfo.getId());
            // The categories are checked in order and the first match wins. A badge lights the
            // header indicator instead of a menu row; a type matching no category is stored but
            // shows nothing.
            if (NotifyUtils.isBadge(notifyInfo.getType())) {
                mBadgeNotifyIndicator.setVisibility(View.VISIBLE);
            } else if (NotifyUtils.isForum(notifyInfo.getType())) {
                menu = mMenuViewMap.get(R.string.label_forum);
            } else if (NotifyUtils.isGroup(notifyInfo.getType())) {
                menu = mMenuViewMap.get(R.string.label_team);
            } else if (NotifyUtils.isCheckin(notifyInfo.getType())) {
                menu = mMenuViewMap.get(R.string.label_check_in);
            } else if (NotifyUtils.isShortMessage(notifyInfo.getType())) {
                menu = mMenuViewMap.get(R.string.short_message);
            } else if (NotifyUtils.isChoiceness(notifyInfo.getType())) {
                menu = mMenuViewMap.get(R.string.label_choiceness);
            }
            if (menu != null) {
                menu.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * reset every tracked notify type to -1 (no notification)
     */
    private void initNotificationMap() {
        // The -1 sentinel is what the click handlers test to mean that no notification is pending.
        mNotifyIdsMap.put(NotificationType.TYPE_RECEIVE_BADGE_INT, -1L);
        mNotifyIdsMap.put(NotificationType.TYPE_FORUM_MENTIONS_INT, -1L);
        mNotifyIdsMap.put(NotificationType.TYPE_GROUP_MESSAGE_INT, -1L);
        mNotifyIdsMap.put(NotificationType.TYPE_CHECKIN_MAKEUP_INT, -1L);
        mNotifyIdsMap.put(NotificationType.TYPE_CHECKIN_BEFAVORED_INT, -1L);
        mNotifyIdsMap.put(NotificationType.TYPE_CHECKIN_BECOMMENTED_INT, -1L);
        mNotifyIdsMap.put(NotificationType.TYPE_SHORT_MESSAGE_INT, -1L);
        mNotifyIdsMap.put(NotificationType.TYPE_CHOICENESS_NEW_ARTICLE_INT, -1L);
        mNotifyIdsMap.put(NotificationType.TYPE_CHECKIN_MONTH_CALENDAR_INT, -1L);
        mNotifyIdsMap.put(NotificationType.TYPE_CHOICENESS_COMMENT_REPLY_INT, -1L);
        mNotifyIdsMap.put(NotificationType.TYPE_GROUP_NEW_THREAD_INT, -1L);
    }

    private void clearAllNotification() {
        initNotificationMap();
        // Dereferences views from onCreateView, so update must not run before the view is created.
        mBadgeNotifyIndicator.setVisibility(View.GONE);
        // Each child is a menu_item row with its own indicator, so this hides all row dots
        // whatever their order.
        for (int i = 0; i < mMenuContainer.getChildCount(); i++) {
            mMenuContainer.getChildAt(i).findViewById(R.id.indicator).setVisibility(View.GONE);
        }
    }

}
