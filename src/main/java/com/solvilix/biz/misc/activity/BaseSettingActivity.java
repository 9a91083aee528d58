/*
 * Builds a settings screen with rows for the time zone, a debug entry, cache clearing and a
 * screenshot switch, and routes every tap through one onClick. onCreate binds the views, calls the
 * subclass hook, registers with the event bus and fetches the zone from the check-in API. The
 * indicator wrapper shows loading, content or failure, and a tap on the failure state fetches
 * again. The fetched zone is cached in timeZone and handed to the zone editor, and a TimeZoneEvent
 * later replaces both that field and the label.
 */
package com.solvilix.biz.misc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.trello.rxlifecycle.android.ActivityEvent;
import com.solvilix.R;
import com.solvilix.api.checkin.CheckinApiService;
import com.solvilix.api.checkin.model.TimeZone;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.feedback.snapshot.ScreenshotPrefs;
import com.solvilix.biz.misc.MenuItem;
import com.solvilix.biz.misc.event.TimeZoneEvent;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * Abstract settings screen. Subclasses must supply cleanCache and may override onViewsBound,
 * which does nothing by default.
 */
public abstract class BaseSettingActivity extends SnapshotFeedbackActivity implements View.OnClickListener {

    /**
     * Switches the screen between loading, content and failure states; the three show helpers skip
     * it when it is null.
     */
    private IndicatorWrapper indicatorWrapper;
    private View timeZoneContainer;
    private View cleanCacheContainer;
    private View debugContainer;
    private TextView curTimeZone;
    private LinearLayout customMenuContainer;

    private SwitchCompat screenshotSwitch;

    /**
     * Starts empty until the fetch or a TimeZoneEvent sets it, so a tap on the time-zone row
     * before either passes an empty string.
     */
    private String timeZone = "";

    private List<MenuItem> menuItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_other_setting);

        indicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        // A tap on the failure indicator runs the whole fetch again and shows the loading state
        // first.
        indicatorWrapper.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadTimeZone();
            }
        });

        debugContainer = findViewById(R.id.debug_container);
        debugContainer.setOnClickListener(this);

        cleanCacheContainer = findViewById(R.id.clean_cache_container);
        cleanCacheContainer.setOnClickListener(this);

        curTimeZone = (TextView) findViewById(R.id.cur_time_zone);
        timeZoneContainer = findViewById(R.id.time_zone_container);
        timeZoneContainer.setOnClickListener(this);
        customMenuContainer = (LinearLayout) findViewById(R.id.custom_menu_container);
        // Runs once the time-zone, cache, debug and custom-menu views are bound, but before bus
        // registration, the first fetch and the screenshot switch lookup.
        onViewsBound();
        // Paired with the unregister in onDestroy; onEventMainThread can only receive
        // TimeZoneEvent while this registration holds.
        EventBusHelper.register(this);
        loadTimeZone();

        screenshotSwitch = (SwitchCompat) findViewById(R.id.screenshot_setting_switch);
        screenshotSwitch.setChecked(ScreenshotPrefs.getInstance(this).isActionEnabled());
        findViewById(R.id.item_screenshot_setting).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    protected abstract void cleanCache();

    protected void onViewsBound() {}

    // Shows the loading indicator and fetches the user's current time zone
    private void loadTimeZone() {
        showIndicator();
        // The request runs on an io thread and its result comes back on the main thread.
        // bindUntilEvent ends the subscription at DESTROY, so neither callback touches views after
        // the screen is gone.
        CheckinApiService.getInstance(this).fetchTimeZone()
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<TimeZone>() {
                    @Override
                    public void onSuccess(TimeZone timeZone) {
                        updateTimeZone(timeZone);
                        showContent();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        showFailure();
                    }
                });
    }

    private void updateTimeZone(TimeZone timeZone) {
        User user = UserPreferences.getUser(this);
        // This is the only place the debug row changes visibility, and it is only ever made
        // visible, for staff users or the apptest account.
        if (user != null && (user.isStaff || user.username.equals("apptest"))) {
            debugContainer.setVisibility(View.VISIBLE);
        }

        this.timeZone = timeZone.timezone;
        curTimeZone.setText(timeZone.timezone);
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by view identity against the bound fields; the screenshot row is
        // matched by id because no field keeps it.
        if(v == timeZoneContainer){
            startActivity(TimeZoneSettingActivity.createIntent(this, timeZone));
        }else if(v == debugContainer){
            startActivity(new Intent(this, DebugActivity.class));
        }else if(v == cleanCacheContainer) {
            new AlertDialog.Builder(this)
                    .setMessage("清除缓存会清除今日所有已下载数据，确定清除吗?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing is cleared here; after confirmation the subclass's
                            // cleanCache does the work. Cancel only closes the dialog.
                            cleanCache();
                        }
                    }).setNegativeButton("取消", null)
                    .show();
        }else if (v.getId() == R.id.item_screenshot_setting) {

            // Each tap stores and shows the opposite of the current flag: a true flag leaves the
            // switch unchecked and calls setFeedbackEnabled(false).
            boolean enabled = ScreenshotPrefs.getInstance(this).isActionEnabled();
            screenshotSwitch.setChecked(!enabled);
            ScreenshotPrefs.getInstance(this).setFeedbackEnabled(!enabled);

        }else {
            // Fallback for any other view: the first menu item whose view matches and that has a
            // listener gets the click; a view with no match is ignored.
            for (MenuItem menuItem : menuItems) {
                if(v == menuItem.getView() && menuItem.getListener() != null){
                    menuItem.getListener().onClick();
                    break;
                }
            }
        }
    }

    private void showIndicator() {
        if (indicatorWrapper != null) {
            indicatorWrapper.showIndicator();
        }
    }

    private void showContent() {
        if (indicatorWrapper != null) {
            indicatorWrapper.hideIndicator();
        }
    }

    private void showFailure() {
        if (indicatorWrapper != null) {
            indicatorWrapper.showFailureIndicator();
        }
    }

    /**
     * Handles TimeZoneEvent by updating both the field and the label, so the next tap on the
     * time-zone row opens the editor with the new zone.
     */
    public void onEventMainThread(TimeZoneEvent event){
        timeZone = event.getTimeZone();
        curTimeZone.setText(event.getTimeZone());
    }
}
