/*
 * Shows a paged ranking of a team's members in a ListView with a header and a load-more footer.
 * The team id arrives as an Intent extra set by createIntent, onCreate requests the first page,
 * and an EndlessScrollListener requests later pages as the user scrolls. Each fetched page is
 * appended to one shared list, which is handed whole to the adapter. The page counter moves
 * forward for each request and back on failure. Tapping a member through the adapter callback
 * opens that user's profile.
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
import com.solvilix.community.adapter.GroupUserRankAdapter;
import com.solvilix.community.model.Author;
import com.solvilix.community.model.GroupUser;
import com.solvilix.community.model.GroupUserList;
import com.solvilix.helper.EndlessScrollListener;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class GroupUserRankActivity extends CommunityBaseActivity implements GroupUserRankAdapter.GroupUserRankCallback {
    private GroupUserRankAdapter mGroupUserRankAdapter;
    /**
     * Holds the members from every page loaded so far; the adapter always receives this whole
     * list, not just the newest page.
     */
    private List<GroupUser> groupUsers = new ArrayList<GroupUser>();
    private View mHeaderView;
    private View mFooterView;
    private ListView mGroupUserListView;
    /**
     * Stays -1 when the extra is missing, which makes fetchGroupUserInfo send nothing.
     */
    private long teamId;
    /**
     * Number of the last page requested; it starts at 0 so the first request asks for page 1.
     */
    private int page = 0;
    private EndlessScrollListener mItemScrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_group_user_rank);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rank_group_user);
        teamId = getIntent().getLongExtra("teamId", -1);
        mHeaderView = LayoutInflater.from(this).inflate(
                R.layout.community_item_header_user_rank, null);
        mFooterView = LayoutInflater.from(this).inflate(
                R.layout.item_load_more, null);
        mGroupUserListView = (ListView) this.findViewById(R.id.list);
        // The activity is passed both as the context and as the callback that receives member
        // taps.
        mGroupUserRankAdapter = new GroupUserRankAdapter(this, this);

        mItemScrollListener = new EndlessScrollListener() {

            @Override
            protected void scrollAction() {
                // Scrolling near the end requests the next page and shows the footer while it
                // loads.
                fetchGroupUserInfo();
                showFooterView();
            }

            @Override
            protected void finishAction() {
                hideFooterView();

            }

            @Override
            protected void overAction() {
                hideFooterView();
            }
        };

        mGroupUserListView.setOnScrollListener(mItemScrollListener);
        // Header and footer are attached before setAdapter, which older ListView versions require.
        mGroupUserListView.addHeaderView(mHeaderView);
        mGroupUserListView.addFooterView(mFooterView);
        mGroupUserListView.setAdapter(mGroupUserRankAdapter);

        fetchGroupUserInfo();
    }

    private void fetchGroupUserInfo() {
        if (teamId != -1) {
            // The pre-increment moves page forward before the request, so the first call from
            // onCreate sends 1.
            mClient.groupUserList(this, teamId, ++page, new ModelResponseHandler<GroupUserList>(GroupUserList.class) {

                @Override
                public void onSuccess(int statusCode, GroupUserList model) {
                    // An empty or missing member list means there are no more pages, so the
                    // listener is told it is over instead of anything being appended.
                    if (model.members != null && model.members.size() > 0) {
                        groupUsers.addAll(model.members);
                        mGroupUserRankAdapter.setGroupUsers(groupUsers);
                    } else {
                        mItemScrollListener.over();
                    }
                    // Runs after both branches, so the listener leaves its loading state on every
                    // success.
                    mItemScrollListener.finish();
                }

                @Override
                public void onFailure(ModelResponseException e, JsonElement errorMsgJson) {
                    handleCommonException(e);
                    dismissProgressDialog();
                    // Stepping back lets the next scroll retry the same page: if page 3 fails, the
                    // counter returns to 2 and the next request is 3 again.
                    page--;
                    mItemScrollListener.finish();
                }
            });
        }
    }

    private void showFooterView() {
        if (mGroupUserListView != null && mFooterView != null) {
            // Checking the count stops the same footer from being added twice.
            if (mGroupUserListView.getFooterViewsCount() <= 0)
                mGroupUserListView.addFooterView(mFooterView);
        }
    }

    private void hideFooterView() {
        if (mGroupUserListView != null && mFooterView != null) {
            if (mGroupUserListView.getFooterViewsCount() > 0)
                mGroupUserListView.removeFooterView(mFooterView);
        }
    }

    public static Intent createIntent(Context context, long teamId) {
        Intent intent = new Intent(context, GroupUserRankActivity.class);
        intent.putExtra("teamId", teamId);
        return intent;
    }

    @Override
    public void jumpUserDetailPage(Author user) {
        // The tapped author's avatar, nickname, username and id are passed on to build the profile
        // screen.
        Intent intent = UserProfileActivity.createIntent(this, user.avatar, user.nickname, user.username, user.id);
        startActivity(intent);
    }
}
