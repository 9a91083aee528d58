/*
 * Backs a profile header view. On creation it registers for events and installs a listener that
 * routes each tap to the matching view navigation method. Avatar and nickname are read
 * synchronously from the UserApi model's user. Coin balance and check-in days are fetched
 * asynchronously and shown on the main thread. Event handlers keep the header in step with other
 * screens: avatar changes redraw the avatar, saved profiles redraw avatar and nickname, and
 * ProfileRefreshEvent also reloads balance and check-in days.
 */
package com.solvilix.biz.profile.presenter.family;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.solvilix.api.coins.model.UserAccount;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.biz.common.mvp.BaseBizPresenter;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.misc.event.AvatarChangedEvent;
import com.solvilix.biz.profile.api.UserApi;
import com.solvilix.biz.profile.api.impl.UserApiImpl;
import com.solvilix.biz.profile.event.ProfileRefreshEvent;
import com.solvilix.biz.profile.event.ProfileSavedEvent;
import com.solvilix.biz.profile.presenter.ProfileInfoPresenter;
import com.solvilix.biz.profile.presenter.contract.ProfileInfoListener;
import com.solvilix.base.presenter.Releasable;
import com.solvilix.biz.profile.view.ProfileView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfileInfoPresenterImpl extends BaseBizPresenter implements ProfileInfoPresenter {

    /**
     * Model used by every method below through a cast of getModel to UserApi.
     */
    protected UserApi createModel() {
        return new UserApiImpl();
    }

    protected Releasable provideModel() {
        return createModel();
    }

    /**
     * Set in onCreate, cleared in onDestroy; the event handlers and network callbacks below
     * dereference it.
     */
    private ProfileView view;
    /**
     * Optional; null unless setListener was called, and checked before each use.
     */
    private ProfileRefreshListener listener;

    /**
     * Registration here is paired with unregistration in onDestroy, so events reach this
     * presenter only while a view is attached.
     */
    @Override
    protected void onCreate() {
        EventBusHelper.register(this);
        view = getView(ProfileView.class);
        // Every click handler maps one to one onto a view navigation call; only onRefresh does
        // more.
        view.setListener(new ProfileInfoListener() {
            @Override
            public void onProfileClicked() {
                view.openProfile();
            }

            @Override
            public void onBadgeWallClicked() {
                view.openBadgeWall();
            }

            @Override
            public void onCheckinClicked() {
                view.openCheckin();
            }

            @Override
            public void onCoinsClicked() {
                view.openCoins();
            }

            @Override
            public void onRedeemClicked() {
                view.openRedeem();
            }

            @Override
            public void onInsuranceClicked() {
                view.openInsurance();
            }

            @Override
            public void onMessagesClicked() {
                view.openMessages();
            }

            @Override
            public void onFeedbackClicked() {
                view.openFeedback();
            }

            @Override
            public void onRefresh() {
                // The view refreshes first and the external listener is told afterwards.
                view.refresh();
                if (listener != null) {
                    listener.onRefreshed();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        view = null;
    }

    @Override
    public void showUserInfo() {
        // A null user leaves the view untouched; the same guard is used in showAvatar and
        // refreshNickname.
        User user = ((UserApi) getModel()).getUser();
        if (user != null) {
            view.showUserInfo(user.avatar, user.nickname);
        }
    }

    /**
     * Redraws only the avatar; used by the event handlers below.
     */
    private void showAvatar() {
        User user = ((UserApi) getModel()).getUser();
        if (user != null) {
            view.showAvatar(user.avatar);
        }
    }

    @Override
    public void loadBalance() {
        // No onFailure override here, so a failed request leaves the shown balance as it was.
        addSubscription(((UserApi) getModel()).getUserAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<UserAccount>() {
                    @Override
                    public void onSuccess(UserAccount data) {
                        handleAccount(data);
                    }

                    public void handleAccount(UserAccount account) {
                        // The cast to long drops any fractional part of balance.
                        view.showCoins((long) account.balance);
                    }
                }));
    }

    @Override
    public void loadCheckinDays() {
        addSubscription(((UserApi) getModel()).getCheckinInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        handleCheckinDays(data);
                    }

                    public void handleCheckinDays(JsonElement element) {
                        // Expects an array whose first object carries num_checkin_days. For
                        // example, [{"num_checkin_days": 5}] shows 5, and an empty array shows 0.
                        JsonArray jsonArray = element.getAsJsonArray();
                        int days = 0;
                        if (jsonArray != null && jsonArray.size() > 0) {
                            days = jsonArray.get(0).getAsJsonObject().get("num_checkin_days").getAsInt();
                        }
                        view.showCheckinDays(days);
                    }
                }));
    }

    @Override
    public void refreshNickname() {
        User user = ((UserApi) getModel()).getUser();
        if (user != null) {
            view.showUsername(user.nickname);
        }
    }

    /**
     * Only the avatar is redrawn; nickname and counts are unchanged.
     */
    public void onEventMainThread(AvatarChangedEvent event) {
        showAvatar();
    }

    /**
     * The fullest refresh: both cached fields are redrawn, and check-in days and balance are
     * refetched.
     */
    public void onEventMainThread(ProfileRefreshEvent event) {
        showAvatar();
        refreshNickname();
        loadCheckinDays();
        loadBalance();
    }

    /**
     * Redraws avatar and nickname from the model's user, not from the event's profile.
     */
    public void onEventMainThread(ProfileSavedEvent event) {
        showAvatar();
        refreshNickname();
    }

    /**
     * Notified after each refresh triggered through the view listener's onRefresh.
     */
    public interface ProfileRefreshListener {

        void onRefreshed();
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setListener(ProfileRefreshListener listener) {
        this.listener = listener;
    }

}
