package com.solvilix.biz.insurance.authentication.sns;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.model.User;

/**
 * The user fetched after the social login on AuthActivity: it is kept as the signed-in user and the
 * screen goes on to verify the phone; on a failure the screen says why and closes.
 */
class UserSubscriber extends SBRespHandler<User> {

    private final AuthActivity activity;

    UserSubscriber(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(User user) {
        UserPreferences.saveUser(activity.getApplicationContext(), user);
        activity.onNeedVerifyPhone();
    }

    @Override
    public void onFailure(RespException error) {
        if (!activity.handleCommonException(error)) {
            activity.showToast(error.getMessage());
        }
        activity.finish();
    }
}
