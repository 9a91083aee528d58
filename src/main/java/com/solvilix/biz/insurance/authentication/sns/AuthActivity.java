/*
 * Finishes a third-party login once its redirect supplies a cookie. It copies the cookie into the
 * app's cookie store, swaps the web view for a loading text, and fetches the user info on an IO
 * thread. The result goes to UserSubscriber on the main thread, and the subscription is bound to
 * the activity's DESTROY event. The intent factories choose the platform: type 0 carries a WeChat
 * token, and type 1 carries a Weibo token and uid.
 */
package com.solvilix.biz.insurance.authentication.sns;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.solvilix.base.http.cookiestore.CookieSyncManager;
import com.solvilix.biz.account.login.ThirdPartAuthLoginActivity;
import com.solvilix.biz.common.api.service.DAccountService;
import com.solvilix.biz.insurance.authentication.mobile.PhoneVerifyActivity;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AuthActivity extends ThirdPartAuthLoginActivity {

    @Override
    protected void handleAuthRedirect(String cookie) {
        // The cookie is synced before getUserInfo is issued, so the request runs after the app
        // store holds it.
        CookieSyncManager.syncCookieToApp(this, cookie);
        webView.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        DAccountService.getInstance(this).getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new UserSubscriber(this));

    }

    public void onNeedVerifyPhone(){
        // Passes false for has_password and finishes this activity, so pressing back does not
        // return to the login page.
        startActivity(PhoneVerifyActivity.createIntent(this,false));
        finish();
    }

    public static Intent createWeixinIntent(Context context,String accessToken){
        Intent intent=new Intent(context,AuthActivity.class);
        intent.putExtra("type",0);
        intent.putExtra("weixin_access_token",accessToken);
        return intent;
    }

    public static Intent createWeiboIntent(Context context,String accessToken,String uid){
        Intent intent=new Intent(context,AuthActivity.class);
        intent.putExtra("type",1);
        intent.putExtra("weibo_access_token",accessToken);
        intent.putExtra("uid",uid);
        return intent;
    }
}
