/*
 * Fetches the user's check-in state from the API and puts one of three fragments into R.id.panel
 * according to that state. It also acts as the holder for CheckinFragment and
 * UnableCheckinFragment. onCheckinSuccess refetches the state so the panel reflects the new
 * check-in. startApp launches another installed app or opens its rating URL.
 */
package com.solvilix.community.checkin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.activity.CommunityBaseActivity;
import com.solvilix.community.model.Checkin;
import com.solvilix.http.APIClient;
import com.solvilix.http.HttpClient;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.App;

/**
 * 打卡界面，根据打卡状态显示已打卡、可打卡或无法打卡的页面。
 *
 * @see {@link CheckedFragment}
 */
public class CheckinActivity extends CommunityBaseActivity implements CheckinFragment.FragmentHolder, UnableCheckinFragment.FragmentHolder {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_checkin);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The same fetch runs again from onCheckinSuccess.
        fetchCheckinState();
    }

    private void fetchCheckinState() {
        showProgressDialog();
        mClient.checkin(
            this,
            new ModelResponseHandler<Checkin>(Checkin.class) {
                @Override
                public void onSuccess(int status, Checkin checkin) {
                    dismissProgressDialog();
                    render(checkin);
                }

                @Override
                public void onFailure(ModelResponseException error, JsonElement errorResponse) {
                    // handleCommonException gets the first chance at the error; if it returns
                    // false, the error message is shown as a toast.
                    if (!handleCommonException(error)) {
                        showToast(error.getMessage());
                    }
                }

                @Override
                protected void onAuthenticationFailure() {
                    dismissProgressDialog();
                    showToast("登录超时，请重新登录!");
                }
            });
    }

    private void render(Checkin checkin) {
        // The response can arrive after the activity has started finishing, in which case nothing
        // is rendered.
        if (isFinishing()) return;
        Fragment f = null;
        // checked takes precedence. checked=true gives CheckedFragment even when finished is true;
        // checked=false with finished=true gives CheckinFragment; both false gives
        // UnableCheckinFragment.
        if (checkin.checked) {
            getSupportActionBar().setTitle("打卡成功");
            f = CheckedFragment.newInstance(checkin);
        } else if (checkin.finished) {
            f = CheckinFragment.newInstance();
        } else {
            f = UnableCheckinFragment.newInstance(checkin);
        }
        FragmentManager fm = getSupportFragmentManager();
        if (f != null && !fm.isDestroyed()) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.replace(R.id.panel, f);
            // The network callback can arrive after the state has been saved, when a plain commit
            // would throw.
            ft.commitAllowingStateLoss();
        }
    }

    @Override public void onCheckinSuccess() {
        fetchCheckinState();
    }

    @Override public void goHome() {
        // If no activity handles com.solvilix.backhome, the start fails and the exception is
        // ignored, so nothing happens.
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("com.solvilix.backhome");
            intent.setData(Uri.parse("solvilix://" + getPackageName()));
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override public void startApp(App app) {
        // getLaunchIntentForPackage returns null when the package is not installed, and the app's
        // rateUrl is opened instead.
        Intent i = getPackageManager().getLaunchIntentForPackage(app.identifier);
        if (null == i) {
            installApp(app.rateUrl);
        } else {
            startActivity(i);
        }
    }

    /**
     * The URL is made absolute with HttpClient.getAbsoluteUrl against APIClient.HOST. A failure to
     * start the view, such as no handler, is ignored.
     */
    private void installApp(String url) {
        if (isFinishing()) return;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(HttpClient.getAbsoluteUrl(url, APIClient.HOST)));
            startActivity(i);
        } catch (Exception ignored) {
        }
    }
}
