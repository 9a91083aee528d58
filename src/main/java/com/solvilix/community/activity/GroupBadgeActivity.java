/*
 * Shows the badges of one team in a list under a fixed header, loading them once on creation with
 * a progress dialog. The team id arrives as the teamId extra written by createIntent; a missing id
 * reads as -1 and skips the request, leaving the list with only its header.
 */
package com.solvilix.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.adapter.BadgeAdapter;
import com.solvilix.community.model.Badge;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;

import java.util.List;

public class GroupBadgeActivity extends CommunityBaseActivity {

    private View mHeaderView;
    private BadgeAdapter mBadgeAdapter;
    private ListView mBadgeListView;
    private long teamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_group_badge);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_badge);
        teamId = getIntent().getLongExtra("teamId", -1);

        // Inflated with a null parent, so the layout's root layout parameters are not applied from
        // a parent.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.community_item_header_badge, null);

        mBadgeListView = (ListView) findViewById(R.id.list);
        mBadgeAdapter = new BadgeAdapter(this);
        // The header is added before setAdapter, which older ListView versions require.
        mBadgeListView.addHeaderView(mHeaderView);
        mBadgeListView.setAdapter(mBadgeAdapter);

        fetchBadgeData();
    }

    private void fetchBadgeData() {
        // With no team id there is no request, so no progress dialog is shown either.
        if (teamId != -1) {
            showProgressDialog();
            mClient.groupBadge(this, teamId,
                    new ModelResponseHandler<Badge>(Badge.class) {
                        @Override
                        public void onSuccess(int code, List<Badge> data) {
                            // The adapter's badges are set to the server list as received.
                            GroupBadgeActivity.this.mBadgeAdapter.setBadges(data);
                            dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(ModelResponseException e, JsonElement errorJson) {
                            // The return value is ignored, so unlike the other screens no toast
                            // appears for unhandled errors; the dialog is dismissed either way.
                            handleCommonException(e);
                            dismissProgressDialog();
                        }
                    });
        }
    }

    public static Intent createIntent(Context context, long teamId) {
        Intent intent = new Intent(context, GroupBadgeActivity.class);
        // The key must match the one read in onCreate, or the screen loads nothing.
        intent.putExtra("teamId", teamId);
        return intent;
    }


}
