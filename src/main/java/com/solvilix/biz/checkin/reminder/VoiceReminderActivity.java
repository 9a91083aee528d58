/*
 * Loads reminder options from ReminderApiService on an IO thread, shows the loading indicator
 * meanwhile, and hands the result to ReminderOptionsSubscriber on the main thread. Options and
 * voice settings are shown by swapping a fragment into the single panel container. onReload runs
 * loadOptions again, so a retry reloads the options in the same way. Launching through
 * createNotifyIntent also posts a NotificationEvent when the activity is created.
 */
package com.solvilix.biz.checkin.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.solvilix.biz.common.BizActivity;
import com.solvilix.biz.common.api.service.ReminderApiService;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.api.checkin.model.ReminderOptions;
import com.solvilix.biz.common.utils.EventBusUtils;
import com.solvilix.biz.misc.event.NotificationEvent;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VoiceReminderActivity extends BizActivity implements VoiceSettingsFragment.Listener {

    IndicatorWrapper indicatorWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.solvilix.R.layout.biz_activity_checkin_reminder);
        indicatorWrapper = (IndicatorWrapper)findViewById(com.solvilix.R.id.indicator);
        // Failures reported through the indicator go to a listener that holds this activity.
        indicatorWrapper.setOnHandleFailureListener(new ReminderFailureListener(this));

        // Only createNotifyIntent sets this extra; createIntent leaves it absent, so the default
        // false posts nothing.
        if(getIntent().getBooleanExtra("notify", false)){
            EventBusUtils.post(new NotificationEvent(27));
        }
        
        loadOptions();
    }

    final void loadOptions(){
        indicatorWrapper.showIndicator();
        // bindUntilEvent(DESTROY) unsubscribes when the activity is destroyed, so a late response
        // never reaches the subscriber after teardown.
        ReminderApiService.getInstance(this).fetchReminderOptions().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new ReminderOptionsSubscriber(this));
    }

    final void showOptions(ReminderOptions options){
        // 展示 options
        showPanel(ReminderOptionsFragment.newInstance(options));
    }

    final void showVoiceSettings(){
        // 展示语音设置
        VoiceSettingsFragment fragment = VoiceSettingsFragment.newInstance();
        // Registers this activity as the fragment's listener so the fragment can call back into
        // it, for example onReload.
        fragment.setListener((VoiceSettingsFragment.Listener)this);
        showPanel(fragment);
    }

    private void showPanel(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // A null fragment, or fm.isDestroyed() returning true, leaves the panel as it is.
        if(fragment != null && !fm.isDestroyed()) {
            FragmentTransaction transaction = fm.beginTransaction();
            // 0 is FragmentTransaction.TRANSIT_NONE, so the swap has no transition animation.
            transaction.setTransition(0);
            transaction.replace(com.solvilix.R.id.panel, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onReload() {
        // Shows the indicator again and issues a fresh fetch; a successful result replaces the
        // panel contents.
        loadOptions();
    }

    public static Intent createIntent(Context context){
        return new Intent(context, VoiceReminderActivity.class);
    }

    public static Intent createNotifyIntent(Context context){
        Intent intent = new Intent(context, VoiceReminderActivity.class);
        intent.putExtra("notify", true);
        return intent;
    }
}
