/*
 * Fetches a list of apps from MiscService when onLoaded is called and keeps it in apps. It then
 * hands the view one FamilyData per app, with the running app moved to the end. Clicks arrive by
 * identifier through the listener set in the constructor and are matched back to a stored App,
 * which is launched or opened in the store; the running app's own identifier gets a toast instead.
 * View updates are skipped once the activity is finishing.
 */
package com.solvilix.biz.profile.presenter.family;

import android.content.Intent;
import android.net.Uri;

import com.solvilix.api.mobile.model.App;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.MiscService;
import com.solvilix.biz.profile.presenter.PresenterCallback;
import com.solvilix.biz.profile.view.ISolvilixFamilyView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FamilyPresenter implements PresenterCallback, ISolvilixFamilyView.FamilyAppClickListener {

    /**
     * Supplies the package name that marks the running app, as well as the package manager,
     * startActivity and toast.
     */
    private SnapshotFeedbackActivity activity;

    private ISolvilixFamilyView view;

    /**
     * Holds the last successful fetch and is replaced wholesale on each load; it is empty until
     * then, so clicks before the first load do nothing.
     */
    private List<App> apps = new ArrayList<>();

    public FamilyPresenter(SnapshotFeedbackActivity activity, ISolvilixFamilyView view) {
        this.activity = activity;
        this.view = view;

        this.view.setAppClickListener(this);
    }

    @Override
    public void onLoaded() {
        fetchFamilyApps();
    }

    private void fetchFamilyApps() {
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // because both handlers touch views.
        MiscService.getInstance(activity).getAndroidApps()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<List<App>>() {
                    @Override
                    public void onSuccess(List<App> data) {
                        onAppsLoaded(data);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (isActivityAlive()) {
                            view.showLoadFailed();
                        }
                    }

                    // For data [A, self, B] the view gets [A, B, self]; if the running app's
                    // codeName appears more than once, only the last match is kept.
                    public void onAppsLoaded(List<App> data) {
                        // When the activity is finishing, the whole update is skipped, so apps
                        // also keeps its previous contents.
                        if (isActivityAlive()) {
                            apps.clear();
                            apps.addAll(data);
                            // The running app itself is listed last
                            ISolvilixFamilyView.FamilyData me = null;
                            List<ISolvilixFamilyView.FamilyData> familyData = new ArrayList<>();
                            for (App app : data) {
                                if (StringUtils.equals(app.codeName, activity.getPackageName())) {
                                    me = new ISolvilixFamilyView.FamilyData(app);
                                } else {
                                    familyData.add(new ISolvilixFamilyView.FamilyData(app));
                                }
                            }
                            if (me != null) {
                                familyData.add(me);
                            }

                            view.showFamilyApps(familyData);
                            view.hideIndicator();
                        }

                    }
                });
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }


    @Override
    public void onAppClick(String identifier) {
        boolean me = false;

        // The own-package test sits inside the loop, so the toast can only fire when apps holds at
        // least one entry; for the running app's identifier, the first iteration sets me and stops
        // before any launch. Otherwise the first App whose codeName equals identifier is launched,
        // and an identifier with no match does nothing.
        for (App app : apps) {
            if (StringUtils.equals(identifier, activity.getPackageName())) {
                me = true;
                break;
            }

            if (StringUtils.equals(app.codeName, identifier)) {
                launchApp(app.codeName);
                break;
            }
        }

        if (me) {
            String message = "你已经安装我啦！";
            activity.toast(message);
        }
    }

    // Opens the installed app, or its store page when it is not installed
    private void launchApp(String identifier) {
        // A null launch intent means the package has no launch entry on this device and sends
        // control to the store link; if starting that view intent throws, for example when nothing
        // handles the market scheme, the click is dropped without notice.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(identifier);
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            try {
                Uri uri = Uri.parse("market://details?id=" + identifier);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (Exception ignore) {}
        }
    }
}
