/*
 * Fetches the current user through the activity's API client when user() is called, stores the
 * result in UserCache, then calls onUserLoaded, which subclasses override to react. Failures go to
 * the activity's common exception handling, and an authentication failure closes the activity and
 * asks it to start login.
 */
package com.solvilix.account;

import com.google.gson.JsonElement;
import com.solvilix.app.SolvilixActivity;
import com.solvilix.http.APIClient;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.User;

public class UserHandler<T extends APIClient> extends ModelResponseHandler<User> {
    private SolvilixActivity<T> mActivity;

    public UserHandler(SolvilixActivity<T> ctx) {
        super(User.class);
        mActivity = ctx;
    }

    public void user() {
        this.mActivity.getClient().user(this.mActivity, this);
    }

    public void onSuccess(int statusCode, User user) {
        UserCache.update(this.mActivity, user);
        onUserLoaded();
    }

    protected void onUserLoaded() {
    }

    public void onFailure(ModelResponseException e, JsonElement errorAsJson) {
        this.mActivity.handleCommonException(e);
    }

    protected void onAuthenticationFailure() {
        this.mActivity.finish();
        this.mActivity.onRequestLogin();
    }
}
