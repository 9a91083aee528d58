/*
 * Hosts three tab fragments in one container, keeps one shown at a time, and forwards notification
 * updates to them. onCreate adds the fragments under fixed tags on a fresh start, selects the
 * first tab, and registers a local broadcast receiver whose callback, notifyMessage, passes each
 * update to every tab implementing INotification. The notification service is bound in onStart and
 * unbound in onStop, and the receiver is removed in onDestroy. Launch and new intents go through
 * handleAction, and the toolbar search item and the back key share the book search controller.
 */
package com.solvilix.reader.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.solvilix.account.UserCache;
import com.solvilix.common.activity.WelcomeActivity;
import com.solvilix.notification.NotificationReceiver;
import com.solvilix.notification.NotificationService;
import com.solvilix.notification.NotifyInfo;
import com.solvilix.reader.R;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.controller.BookSearchController;
import com.solvilix.reader.controller.HomeTabBar;
import com.solvilix.reader.fragment.CommunityAssemblyFragment;
import com.solvilix.reader.fragment.HomeFragment;
import com.solvilix.reader.fragment.MoreOptionFragment;

import java.util.List;

/**
 * The home screen: the top tab bar switches between home (the four reading tabs), community and
 * more. The notification service's updates are handed to the tabs that show them.
 */
public class HomeActivity extends BaseActivity implements HomeTabBar.TabListener,
        NotificationReceiver.ReceiverCallback {

    /** A tab that shows notification dots. */
    public interface INotification {
        void update(List<NotifyInfo> list);
    }

    /**
     * Positions double as tab indexes: the tab bar's tag and showTab's index select the fragment
     * whose tag sits at that position.
     */
    private static final String[] TAB_TAGS = { "home", "community", "more" };

    private HomeTabBar mTabBar;
    private BookSearchController mBookSearch;
    private NotificationReceiver mNotificationReceiver;
    /**
     * True only between onServiceConnected and an unbind or disconnect; it guards unbindService in
     * onStop.
     */
    private boolean mServiceBound;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mTabBar = new HomeTabBar(this);
        mTabBar.setTabListener(this);
        // The home toolbar's search item opens the book search box, as the reading screen's opens
        // its word search panel.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_home);
        toolbar.inflateMenu(R.menu.menu_home);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Toolbar menu clicks are routed to onOptionsItemSelected, so the search item is
                // handled in one place.
                return onOptionsItemSelected(item);
            }
        });
        mBookSearch = new BookSearchController(this);
        // On recreation the fragment manager restores the tagged fragments itself, and adding them
        // again would stack duplicates. commitNow makes them findable by tag before showTab runs.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_container, new HomeFragment(), TAB_TAGS[0])
                    .add(R.id.home_container, new CommunityAssemblyFragment(), TAB_TAGS[1])
                    .add(R.id.home_container, new MoreOptionFragment(), TAB_TAGS[2])
                    .commitNow();
        }
        // Runs on every create, so a recreated screen also returns to the home tab.
        showTab(0);

        mNotificationReceiver = new NotificationReceiver();
        mNotificationReceiver.registerCallback(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver,
                new IntentFilter(NotificationService.NOTIFICATION_UPDATE_ACTION));
        // The launching intent may carry an action too, handled the same way as in onNewIntent.
        handleAction(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding creates the service, which fetches the notifications once.
        bindService(new Intent(this, NotificationService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // Unbinds only when connected. The flag is cleared here because onServiceDisconnected is
        // not called for a deliberate unbind.
        if (mServiceBound) {
            unbindService(mServiceConnection);
            mServiceBound = false;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so the receiver lives as long as the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls see this one rather than the
        // launching one.
        setIntent(intent);
        handleAction(intent);
    }

    /**
     * "logout": the session has ended, so the user is forgotten and the welcome screen opens.
     * "refresh": the reading tabs are built again.
     */
    private void handleAction(Intent intent) {
        String action = intent.getAction();
        if ("logout".equals(action)) {
            UserCache.update(this, null);
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        } else if ("refresh".equals(action)) {
            // The old home fragment is removed and a new one added under the same tag in one
            // immediate commit, so showTab below finds the new instance.
            getSupportFragmentManager().beginTransaction()
                    .remove(getSupportFragmentManager().findFragmentByTag(TAB_TAGS[0]))
                    .add(R.id.home_container, new HomeFragment(), TAB_TAGS[0])
                    .commitNow();
            mTabBar.moveIndicator(0);
            showTab(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // Anchors the search box to the toolbar's search item view.
            mBookSearch.attachTo(findViewById(R.id.search));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search box first, and only leaves the screen when none is showing.
        if (mBookSearch.isShowing()) {
            mBookSearch.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTabSelected(View v, int tag) {
        showTab(tag);
    }

    /**
     * Example: index 2 hides home and community and shows more, all in one transaction committed
     * at once. Only the shown fragment gets its visible hint set, to true.
     */
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[i]);
            if (i == index) {
                transaction.show(fragment);
                fragment.setUserVisibleHint(true);
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commitNow();
        mTabBar.postMoveIndicator(index);
    }

    @Override
    public void notifyMessage(List<NotifyInfo> notifyInfoList) {
        // Every tab that implements INotification is updated, hidden ones included; the others are
        // skipped.
        for (String tag : TAB_TAGS) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof INotification) {
                ((INotification) fragment).update(notifyInfoList);
            }
        }
    }
}
