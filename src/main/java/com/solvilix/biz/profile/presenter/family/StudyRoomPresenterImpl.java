/*
 * Drives a profile page for the user id passed to the constructor. loadProfile shows a loading
 * state and fetches the profile, and in parallel starts requests for blacklist status, post and
 * follow counts, group membership and check-in days, each rendered as it arrives. Results are kept
 * in fields that click handlers read to open other screens, or adjust locally after follow,
 * unfollow or remove-follower succeeds. Adding or removing a blacklist entry re-queries the status
 * afterwards. ProfileSavedEvent redraws this user's info and ProfileRefreshEvent2 reloads the
 * counts.
 */
package com.solvilix.biz.profile.presenter.family;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.mvp.BaseBizPresenter;
import com.solvilix.biz.common.mvp.MvpView;
import com.solvilix.biz.common.mvp.ToastUtils;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.model.GroupUser;
import com.solvilix.biz.profile.api.StudyRoomApi2;
import com.solvilix.biz.profile.api.impl.StudyRoomApiImpl;
import com.solvilix.biz.profile.event.ProfileRefreshEvent2;
import com.solvilix.biz.profile.event.ProfileSavedEvent;
import com.solvilix.biz.profile.presenter.contract.StudyRoomListener;
import com.solvilix.biz.profile.presenter.StudyRoomPresenter;
import com.solvilix.biz.profile.view.StudyRoomView;
import com.solvilix.biz.studyroom.common.constant.FollowStatus;
import com.solvilix.biz.studyroom.common.model.StudyRoomBlackInsert;
import com.solvilix.biz.studyroom.common.model.StudyRoomBlackStatus;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;
import com.solvilix.biz.studyroom.common.model.StudyRoomUserStat;
import com.solvilix.base.presenter.Releasable;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StudyRoomPresenterImpl extends BaseBizPresenter implements StudyRoomListener, StudyRoomPresenter {

    /**
     * Set in onCreate and cleared in onDestroy; loadProfile and all callbacks dereference it.
     */
    private StudyRoomView view;
    /**
     * Stays 0 until loadGroup succeeds; onGroupClick passes whatever value it holds.
     */
    private long teamId;
    /**
     * Null until the profile loads; onEditClick passes it to the view as is.
     */
    private StudyRoomProfile profile;
    /**
     * Null until stats load; the follow-related handlers skip their local update while it is null.
     */
    private StudyRoomUserStat stat;
    /**
     * Last known blacklist state; reset to false by each loadProfile and shown again when a status
     * request fails.
     */
    private boolean blocked;
    /**
     * Copied from the loaded profile for use by click handlers; null until the profile loads.
     */
    private String nickname;
    private String avatarUrl;
    private String username;

    /**
     * Id of the user shown; every request and navigation call is keyed by it.
     */
    private String userId;

    protected StudyRoomApi2 createModel() {
        return new StudyRoomApiImpl();
    }

    public StudyRoomPresenterImpl(String userId) {
        this.userId = userId;
    }

    protected Releasable provideModel() {
        return createModel();
    }

    @Override
    protected void onCreate() {
        EventBusHelper.register(this);
        view = getView(StudyRoomView.class);
        view.setListener(this);
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        view = null;
    }

    @Override
    public void loadProfile() {
        // Resetting first means a failed status request reports not blacklisted instead of a stale
        // value.
        blocked = false;
        // Retry re-runs the whole of loadProfile, including the four side loads.
        view.setRetryListener(refreshCallback);
        view.showLoading();
        // Only this request drives the loading, success and failure states; the side loads below
        // report their own results separately.
        addSubscription(((StudyRoomApi2) getModel()).getStudyRoomProfile(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SBRespHandler<StudyRoomProfile>() {
                    @Override
                    public void onSuccess(final StudyRoomProfile data) {
                        handleProfile(data);
                    }

                    public void handleProfile(StudyRoomProfile loaded) {
                        view.showLoadingSuccess();
                        showProfile(loaded);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        ToastUtils.showError(error);
                        view.showLoadingFailure();
                    }
                }));

        // Started without waiting for the profile; their responses may arrive in any order.
        loadBlackStatus();
        loadUserStat();
        loadGroup();
        loadCheckinDays();
    }

    private void loadBlackStatus() {
        addSubscription(((StudyRoomApi2) getModel()).getBlackStatus(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<StudyRoomBlackStatus>() {
                    @Override
                    public void onSuccess(StudyRoomBlackStatus data) {
                        handleBlackStatus(data);
                    }

                    public void handleBlackStatus(StudyRoomBlackStatus status) {
                        blocked = status.exists;
                        view.setBlacklisted(blocked);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // Re-shows the current value: false right after loadProfile, or the last
                        // successful status otherwise.
                        view.setBlacklisted(blocked);
                    }
                }));
    }

    private void loadUserStat() {
        addSubscription(((StudyRoomApi2) getModel()).getUserStat(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SBRespHandler<StudyRoomUserStat>() {
                    @Override
                    public void onSuccess(StudyRoomUserStat data) {
                        handleUserStat(data);
                    }

                    public void handleUserStat(StudyRoomUserStat loadedStat) {
                        showUserStat(loadedStat);
                        // Stored only on success; a failure shows zeros and leaves stat as it was.
                        stat = loadedStat;
                    }

                    @Override
                    public void onFailure(RespException error) {
                        view.showStat(0, 0, 0, 0);
                    }
                }));
    }

    private void loadGroup() {
        addSubscription(((StudyRoomApi2) getModel()).getGroupUser(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SBRespHandler<GroupUser>() {
                    @Override
                    public void onSuccess(GroupUser data) {
                        handleGroup(data);
                    }

                    public void handleGroup(GroupUser user) {
                        // Kept for onGroupClick; user.team must be non-null on success.
                        teamId = user.team.id;
                        view.showGroupName(user.team.name);
                        view.setGroupVisible(true);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // Failure hides the group row but leaves teamId at its previous value.
                        view.showGroupName("");
                        view.setGroupVisible(false);
                    }
                }));
    }

    private void loadCheckinDays() {
        addSubscription(((StudyRoomApi2) getModel()).getCheckinInfo(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        handleCheckinDays(data);
                    }

                    public void handleCheckinDays(JsonElement element) {
                        // Same parsing as the header presenter: the first object's
                        // num_checkin_days, or 0 for an empty array.
                        JsonArray jsonArray = element.getAsJsonArray();
                        int days = 0;
                        if (jsonArray != null && jsonArray.size() > 0) {
                            days = jsonArray.get(0).getAsJsonObject().get("num_checkin_days").getAsInt();
                        }
                        view.showStudyDays(days);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        view.showStudyDays(0);
                    }
                }));
    }

    private void showProfile(StudyRoomProfile loaded) {
        // A null profile is ignored; a non-null one must have a non-null user.
        if (loaded != null) {
            avatarUrl = loaded.user.avatar;
            nickname = loaded.user.nickname;
            username = loaded.user.username;

            view.showAvatarAndName(loaded.user.avatar, loaded.user.nickname);
            view.showInfo(loaded.gender, loaded.birthday, loaded.cityName, loaded.schoolName, loaded.intro);
            // Stored after display so that onEditClick edits exactly what is shown.
            profile = loaded;
        }
    }

    private void showUserStat(StudyRoomUserStat current) {
        if (current != null) {
            // Argument order is numPost, numFollowing, numFollower, followStatus.
            view.showStat(current.numPost, current.numFollowing, current.numFollower, current.followStatus);
        }
    }

    @Override
    public void onEditClick() {
        view.openProfileEdit(profile);
    }

    @Override
    public void onMessageClick() {
        view.openNewMessage(username);
    }

    @Override
    public void onFollow() {
        view.showProgressDialog();
        addSubscription(((StudyRoomApi2) getModel()).followUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        handleFollow(data);
                    }

                    public void handleFollow(JsonElement element) {
                        view.dismissProgressDialog();
                        // Updates counts locally instead of reloading. For example, numFollower 10
                        // becomes 11, and followStatus is mapped by
                        // FollowStatus.getStatusAfterFollow.
                        if (stat != null) {
                            int followStatus = stat.followStatus;
                            stat.followStatus = FollowStatus.getStatusAfterFollow(followStatus);
                            stat.numFollower += 1;
                            showUserStat(stat);
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        view.dismissProgressDialog();
                        ToastUtils.showError(error);
                    }
                }));
    }

    @Override
    public void onUnfollow() {
        view.showProgressDialog();
        addSubscription(((StudyRoomApi2) getModel()).unfollowUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        handleUnfollow(data);
                    }

                    public void handleUnfollow(JsonElement element) {
                        view.dismissProgressDialog();
                        if (stat != null) {
                            int followStatus = stat.followStatus;
                            stat.followStatus = FollowStatus.getStatusAfterUnfollow(followStatus);
                            // Mirror of follow: numFollower is decremented and the status is
                            // mapped by getStatusAfterUnfollow.
                            stat.numFollower -= 1;
                            showUserStat(stat);
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        view.dismissProgressDialog();
                        ToastUtils.showError(error);
                    }
                }));
    }

    @Override
    public void onRemoveFollower() {
        view.showProgressDialog();
        addSubscription(((StudyRoomApi2) getModel()).deleteFollower(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        handleRemoveFollower(data);
                    }

                    public void handleRemoveFollower(JsonElement element) {
                        view.dismissProgressDialog();
                        if (stat != null) {
                            int followStatus = stat.followStatus;
                            stat.followStatus = FollowStatus.getStatusAfterRemoveFollower(followStatus);
                            // This action decrements numFollowing, not numFollower, and maps the
                            // status by getStatusAfterRemoveFollower.
                            stat.numFollowing -= 1;
                            showUserStat(stat);
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        view.dismissProgressDialog();
                        ToastUtils.showError(error);
                    }
                }));
    }

    @Override
    public void onPostClick() {
        view.openUserPosts(userId, nickname);
    }

    @Override
    public void onFollowerClick() {
        view.openFollowers(userId);
    }

    @Override
    public void onFollowingClick() {
        view.openFollowings(userId);
    }

    @Override
    public void onBadgeClick() {
        view.openBadgeWall(userId, avatarUrl, nickname);
    }

    @Override
    public void onCheckinClick() {
        // Also passes whether the model reports userId as the current user.
        view.openCheckins(userId, nickname, avatarUrl, ((StudyRoomApi2) getModel()).isCurrentUser(userId));
    }

    @Override
    public void onGroupClick() {
        view.openGroup(teamId);
    }

    @Override
    public void onAddToBlacklist() {
        addBlock();
    }

    @Override
    public void onRemoveFromBlacklist() {
        removeBlock();
    }

    public void onEventMainThread(ProfileSavedEvent event) {
        StudyRoomProfile savedProfile = event.getProfile();
        // Applied only when the saved profile belongs to this page's user; savedProfile.user must
        // be non-null.
        if (StringUtils.equals(savedProfile.user.id, userId)) {
            showProfile(savedProfile);
        }
    }

    public void onEventMainThread(ProfileRefreshEvent2 event) {
        // Reloads only the counts; profile, group and check-in days are left as they are.
        loadUserStat();
    }

    /**
     * Created with the instance so that loadProfile can hand it to the view as the retry action.
     */
    private MvpView.RetryListener refreshCallback = new MvpView.RetryListener() {
        @Override
        public void onRetry() {
            loadProfile();
        }
    };

    /**
     * On success the view confirms the removal, and the status is re-queried so that blocked
     * matches the server.
     */
    private void removeBlock() {
        addSubscription(((StudyRoomApi2) getModel()).deleteBlackRecord(userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SBRespHandler<JsonElement>() {

            @Override
            public void onSuccess(JsonElement data) {
                handleRemoveBlock(data);
            }

            public void handleRemoveBlock(JsonElement element) {
                view.showRemovedFromBlacklist();
                loadBlackStatus();
            }

            @Override
            public void onFailure(RespException error) {
                ToastUtils.showError(error);
            }
        }));
    }

    private void addBlock() {
        // The request body wraps only the shown user's id; success follows the same
        // confirm-then-requery path as removeBlock.
        StudyRoomBlackInsert insert = new StudyRoomBlackInsert(userId);
        addSubscription(((StudyRoomApi2) getModel()).addBlackRecord(insert).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SBRespHandler<JsonElement>() {

            @Override
            public void onSuccess(JsonElement data) {
                handleAddBlock(data);
            }

            public void handleAddBlock(JsonElement element) {
                view.showAddedToBlacklist();
                loadBlackStatus();
            }

            @Override
            public void onFailure(RespException error) {
                ToastUtils.showError(error);
            }
        }));
    }

}
