package com.solvilix.biz.checkin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.solvilix.api.checkin.CheckinApiService;
import com.solvilix.api.checkin.model.Checkin;
import com.solvilix.api.checkin.model.CheckinReviewTask;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.checkin.fragment.UnableCheckinFragment;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The day's check-in (this generation's host of CheckinFragment, CheckinShareFragment and
 * UnableCheckinFragment): today's state from the server picks the panel. Checked in (the state
 * has the check-in's id): the share page. All of the day's tasks done: the check-in button.
 * Otherwise the tasks left, whose reading task asks which app to read in (ReadingDialogFragment).
 */
public class CheckinActivity extends SnapshotFeedbackActivity implements CheckinFragment.CheckinCompleteListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, CheckinActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_checkin_activity_checkin);
        fetchCheckinState();
    }

    private void fetchCheckinState() {
        showLoading();
        CheckinApiService.getInstance(this).fetchCheckinStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Checkin>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<Checkin>() {
                    @Override
                    public void onSuccess(Checkin checkin) {
                        dismissLoading();
                        render(checkin);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }

    private void render(Checkin checkin) {
        if (isFinishing()) {
            return;
        }
        Fragment f;
        if (checkin.id > 0) {
            f = CheckinShareFragment.newInstance(checkin);
        } else if (tasksDone(checkin)) {
            f = CheckinFragment.newInstance();
        } else {
            f = UnableCheckinFragment.newInstance(checkin);
        }
        FragmentManager fm = getSupportFragmentManager();
        if (!fm.isDestroyed()) {
            fm.beginTransaction().replace(R.id.panel, f).commitAllowingStateLoss();
        }
    }

    private static boolean tasksDone(Checkin checkin) {
        if (checkin.tasks == null) {
            return false;
        }
        for (CheckinReviewTask task : checkin.tasks) {
            if (task.meta != null && task.meta.numLeft != 0) {
                return false;
            }
        }
        return true;
    }

    /** Checked in: the panel turns to the share page. */
    @Override
    public void onCheckinComplete() {
        fetchCheckinState();
    }

    /** The reading is to be done in this app: back to it. */
    public void onReadingSuccess() {
        finish();
    }

    /** The reading is to be done in another app (the package name): it opens. */
    public void onReadingFailure(String msg) {
        openApp(msg);
    }

    /** Starts the app of that package, or, when it is not installed, its store page. */
    public void openApp(String codeName) {
        Intent launch = getPackageManager().getLaunchIntentForPackage(codeName);
        try {
            startActivity(launch != null ? launch
                    : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + codeName)));
        } catch (android.content.ActivityNotFoundException e) {
            toast(codeName);
        }
    }
}
