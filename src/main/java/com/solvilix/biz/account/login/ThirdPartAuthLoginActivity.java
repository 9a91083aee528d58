/*
 * Finishes a social login once the web flow reaches the site home page. It passes that URL to
 * CookieSyncManager.syncCookieToApp, swaps the web view for a loading label and fetches the user
 * profile; on success it stores the user and opens the post-login screen.
 */
package com.solvilix.biz.account.login;

import android.annotation.SuppressLint;
import android.view.View;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.cookiestore.CookieSyncManager;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.account.LoginSuccessIntents;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.api.service.DAccountService;
import com.solvilix.biz.common.model.User;

import rx.schedulers.Schedulers;

/**
 * 第三方 web 授权登录界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class ThirdPartAuthLoginActivity extends WebLoginActivity {

    @Override
    protected void handleAuthRedirect(String url) {
        // Runs before getUserInfo, so the profile request is made after the sync.
        CookieSyncManager.syncCookieToApp(this, url);
        webView.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);

        DAccountService.getInstance(this).getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<User>() {
                    @Override
                    public void onSuccess(User user) {
                        handleUser(user);
                    }

                    void handleUser(User user) {
                        UserPreferences.saveUser(getApplicationContext(), user);
                        launchLoginSuccess();
                        finish();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // The common handler gets the error first, and a toast shows its message
                        // only when that handler does not take it. Either way the screen closes.
                        if (!handleCommonException(error)) {
                            showToast(error.getMessage());
                        }
                        finish();
                    }

                    @Override
                    public void onAuthenticationFailure() {
                        // Shows a retry toast but does not finish, leaving the loading label on
                        // screen.
                        showToast("没有登录态，请重试");
                    }
                });
    }

    public void launchLoginSuccess() {
        startActivity(LoginSuccessIntents.buildLoginSuccessIntent(this));
    }

}
