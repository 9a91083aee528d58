/*
 * Opens a two-tab message screen, with short messages and system broadcasts, and marks the tabs
 * that a MessageNotify flags. createIntent stores the notify object as JSON under "notify", and
 * onCreate parses it back. When the extra is missing or blank, onCreate uses a freshly built
 * MessageNotify instead. For each flagged kind it marks the matching tab and posts a TextEvent
 * through EventBusHelper.
 */
package com.solvilix.biz.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.widget.LinearLayout;

import com.solvilix.R;
import com.solvilix.base.http.Model;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.model.MessageNotify;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.TextEvent;
import com.solvilix.biz.misc.widget.TabSwitcher;

import org.apache.commons.lang.StringUtils;

/**
 * 消息-模块入口
 */
public class MessageActivity extends SnapshotFeedbackActivity {

    public class MessagePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Titles are indexed by page position, so their order must match getItem: 0 is
         * ShortMessageFragment, 1 is BroadcastFragment.
         */
        private String titles[] = {"我的短信", "系统消息"};

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new ShortMessageFragment();
            } else if (position == 1) {
                return new BroadcastFragment();
            } else {
                // Not reached while getCount returns 2, since the pager only asks for positions
                // below the count.
                return null;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as unchanged lets the pager keep its existing fragments when
            // the data set is refreshed.
            return PagerAdapter.POSITION_UNCHANGED;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_message);
        LinearLayout container = (LinearLayout) findViewById(R.id.message_container);
        MessagePagerAdapter adapter = new MessagePagerAdapter(getSupportFragmentManager());
        TabSwitcher switcher = new TabSwitcher(this, container, adapter, 1);
        switcher.setScrollable(false);
        MessageNotify notify = new MessageNotify();
        String data = getIntent().getStringExtra("notify");
        if (StringUtils.isNotBlank(data)) {
            notify = Model.fromJson(data, MessageNotify.class);
        }
        // The broadcast tab, index 1, is marked and announced before the short-message tab, index
        // 0; both can be marked.
        if (notify.isHasSysSms()) {
            switcher.markTab(1);
            EventBusHelper.post(new TextEvent("broadcast.broadcast"));
        }
        if (notify.isHasUserSms()) {
            switcher.markTab(0);
            EventBusHelper.post(new TextEvent("message.receive_message"));
        }
    }

    public static Intent createIntent(Context context, MessageNotify notify) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("notify", Model.toJson(notify));
        return intent;
    }
}
