/*
 * Shows the user's badges by loading held badges from the server and then new ones, which are
 * appended and marked unclaimed. Claim taps arrive through the adapter callback achieve, which
 * tells the server, flags the entry as received and refreshes the list. mBadgeList is the one list
 * the adapter is given, so loads and claims change it and then pass it back through setBadges.
 * When a notification id was supplied and nothing is left to claim, that notification is ignored
 * on the server.
 */
package com.solvilix.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.adapter.MyBadgeAdapter;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.MyBadge;

import java.util.ArrayList;
import java.util.List;

public class BadgeActivity extends CommonBaseActivity implements MyBadgeAdapter.Callback {

    /**
     * Held badges come first, then new ones; the positions passed to achieve index into this list.
     */
    private List<MyBadge> mBadgeList = new ArrayList<MyBadge>();

    /**
     * -1 means the screen was opened without a notification, which turns off every
     * ignoreNotification call.
     */
    private long mNotificationId;

    private ListView mBadgeListView;

    private MyBadgeAdapter mBadgeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra gives -1, the same as having no notification.
        mNotificationId = getIntent().getLongExtra("notificationId", -1);

        mBadgeListView = (ListView) findViewById(R.id.list);

        // The activity is both the context and the callback, so claim taps come back to achieve.
        mBadgeAdapter = new MyBadgeAdapter(this, this);
        mBadgeListView.setAdapter(mBadgeAdapter);

        fetchReceivedBadge();
    }

    private void fetchReceivedBadge() {
        // The dialog stays up across both chained requests and is dismissed in the success branch
        // of fetchReceiveBadge.
        showProgressDialog();
        mClient.getBadge(this, new ModelResponseHandler<MyBadge>(MyBadge.class) {
            @Override
            public void onSuccess(int statusCode, List<MyBadge> data) {
                mBadgeList.addAll(data);

                mBadgeAdapter.setBadges(mBadgeList);
                // New badges are requested only after the held ones are stored, so they always
                // land after them in the list.
                fetchReceiveBadge();
            }

            @Override
            public void onFailure(ModelResponseException exception, JsonElement data) {
                if (!handleCommonException(exception)) {
                    showToast(exception.getMessage());
                }
            }
        });
    }

    private void fetchReceiveBadge() {
        mClient.getNewBadge(this, new ModelResponseHandler<MyBadge>(MyBadge.class) {
            @Override
            public void onSuccess(int statusCode, List<MyBadge> data) {
                dismissProgressDialog();

                // A null or empty result leaves nothing to claim, so the notification that opened
                // this screen is ignored at once.
                if (data == null || data.size() == 0) {
                    // 没有新勋章，直接忽略掉通知
                    if (mNotificationId != -1) {
                        mClient.ignoreNotification(getApplicationContext(), mNotificationId,
                                new DataResponseHandler());
                    }
                } else {
                    for (MyBadge badge : data) {
                        // New badges start unclaimed, so the all-received check in achieve treats
                        // them as pending.
                        badge.isReceived = false;
                    }
                    mBadgeList.addAll(data);
                    mBadgeAdapter.setBadges(mBadgeList);
                }
            }

            @Override
            public void onFailure(ModelResponseException exception, JsonElement data) {
                if (!handleCommonException(exception)) {
                    showToast(exception.getMessage());
                }
            }
        });
    }

    @Override
    public void achieve(final int pos) {
        // Positions outside the list do nothing.
        if (pos >= 0 && pos < mBadgeList.size()) {
            MyBadge badge = mBadgeList.get(pos);

            showProgressDialog();
            mClient.receiveNewBadge(this, badge.id, new DataResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JsonElement data) {
                    dismissProgressDialog();
                    mBadgeList.get(pos).isReceived = true;

                    // Example: three badges, where two were held already and the third is the one
                    // just claimed, leave no false flag, so isAllReceived stays true and the
                    // notification is ignored.
                    boolean isAllReceived = true;
                    for (MyBadge badge : mBadgeList) {
                        if (!badge.isReceived) {
                            isAllReceived = false;
                            break;
                        }
                    }

                    if (isAllReceived && mNotificationId != -1) {
                        // 所有勋章都领了，如果有 notificationId，则把 notification 忽略掉
                        mClient.ignoreNotification(getApplicationContext(), mNotificationId,
                                new DataResponseHandler());
                    }

                    mBadgeAdapter.setBadges(mBadgeList);
                }

                @Override
                public void onFailure(ModelResponseException exception, JsonElement data) {
                    if (!handleCommonException(exception)) {
                        showToast(exception.getMessage());
                    }
                }
            });

        }
    }

    /**
     * Pass -1 when no notification should be ignored.
     */
    public static Intent createIntent(Context context, long notificationId) {
        Intent intent = new Intent(context, BadgeActivity.class);
        intent.putExtra("notificationId", notificationId);
        return intent;
    }
}
