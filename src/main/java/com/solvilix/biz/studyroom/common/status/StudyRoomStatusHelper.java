/*
 * Decides which study-room screen to open for the current user and caches the answer. enter reads
 * the cached activation status from preferences. Only a cached status with created set opens the
 * home screen directly; a missing or not-created status leads to fetchStatus, which asks the
 * server, saves the reply and opens home or the guide. The cache is JSON stored under a fixed
 * prefix plus the user key, so each user has their own entry, and clearStatus removes the current
 * user's entry.
 */
package com.solvilix.biz.studyroom.common.status;

import android.content.Intent;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.android.BaseActivity;
import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.api.service.StudyRoomService;
import com.solvilix.biz.common.toast.ToastUtils;
import com.solvilix.biz.common.cview.LoadingDialog;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.util.PrefsUtil;
import com.solvilix.biz.studyroom.common.model.StudyRoomUserActiveStatus;
import com.solvilix.biz.studyroom.guide.activity.StudyRoomGuideActivity;
import com.solvilix.biz.studyroom.home.activity.StudyRoomHomeActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 负责用户状态的获取和保存
 */

public class StudyRoomStatusHelper {

    public static void clearStatus() {
        clearCached();
    }

    public static void enter(final BaseActivity activity) {
        StudyRoomUserActiveStatus status = loadStatus();
        // Null means nothing is cached for this user; a cached not-created status is fetched again
        // on every call, so only a created status skips the network.
        if (status == null) {
            // 未缓存
            fetchStatus(activity);
        } else {
            // 有缓存
            if (status.created) {
                // 用户已经激活
                openHome(activity);
            } else {
                // 有缓存但是用户还没激活
                fetchStatus(activity);
            }
        }
    }

    private static void fetchStatus(final BaseActivity activity) {
        // The dialog is shown before the request and dismissed in both the success and the failure
        // callback.
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        // The request runs on the IO scheduler and delivers on the main thread, so the dialog and
        // startActivity run on the UI thread; it is unsubscribed when the activity is destroyed,
        // so no callback fires after that.
        StudyRoomService.getInstance(AppContextHolder.getContext())
                .fetchUserActiveStatus()
                .compose(activity.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SBRespHandler<StudyRoomUserActiveStatus>() {
                    @Override
                    public void onSuccess(StudyRoomUserActiveStatus respData) {
                        handleStatus(respData);
                    }

                    public void handleStatus(StudyRoomUserActiveStatus data) {
                        loadingDialog.dismiss();
                        // Saving before navigating means the next enter call for a created user
                        // goes straight to home without a request.
                        saveStatus(data);
                        if (data.created) {
                            openHome(activity);
                        } else {
                            openGuide(activity);
                        }
                    }

                    @Override
                    public void onFailure(RespException exception) {
                        loadingDialog.dismiss();
                        // On failure nothing is cached and no screen opens, so the user stays on
                        // the current activity.
                        ToastUtils.showError(exception);
                    }
                });
    }

    private static final String SHARE_DEBUG_ACTIVATE_KEY_ = "studyroom_active_status_";

    /**
     * Returns null when the key is absent; otherwise it returns whatever Model.fromJson builds
     * from the stored string.
     */
    private static StudyRoomUserActiveStatus loadStatus() {
        String key = SHARE_DEBUG_ACTIVATE_KEY_ + UserPreferences.getUserKey(AppContextHolder.getContext());
        String jsonStatus = PrefsUtil.getString(AppContextHolder.getContext(), key, null);
        if (jsonStatus != null) {
            return Model.fromJson(jsonStatus, StudyRoomUserActiveStatus.class);
        }
        return null;
    }

    private static void saveStatus(StudyRoomUserActiveStatus status) {
        String key = SHARE_DEBUG_ACTIVATE_KEY_ + UserPreferences.getUserKey(AppContextHolder.getContext());
        PrefsUtil.putString(AppContextHolder.getContext(), key, Model.toJson(status));
    }

    private static void clearCached() {
        String key = SHARE_DEBUG_ACTIVATE_KEY_ + UserPreferences.getUserKey(AppContextHolder.getContext());
        PrefsUtil.remove(AppContextHolder.getContext(), key);
    }

    private static void openHome(BaseActivity activity) {
        activity.startActivity(new Intent(activity, StudyRoomHomeActivity.class));
    }

    private static void openGuide(BaseActivity activity) {
        activity.startActivity(new Intent(activity, StudyRoomGuideActivity.class));
    }

}
