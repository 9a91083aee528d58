/*
 * Shows, page by page, the users who favored one check-in, and opens a user's profile when a row
 * is tapped. fetchFavorList requests pages of ten and appends each non-empty page to mFavorList,
 * then hands the whole list to the adapter. An EndlessScrollListener asks for the next page while
 * the user scrolls and shows a loading footer. Its finish and over hooks hide the footer again.
 * The page counter, the accumulated list and the listener's state are shared between the scroll
 * callbacks and the network callbacks.
 */
package com.solvilix.community.checkin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.activity.CommunityBaseActivity;
import com.solvilix.community.activity.UserProfileActivity;
import com.solvilix.community.model.CheckinFavors;
import com.solvilix.helper.EndlessScrollListener;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class CheckinFavorAvatarListActivity extends CommunityBaseActivity implements
        AdapterView.OnItemClickListener {

    private List<CheckinFavors.Favor> mFavorList = new ArrayList<CheckinFavors.Favor>();
    private ListView mFavorAvatarListView;
    private CheckinFavorAvatarListAdapter mCheckinFavorAdapter;
    private EndlessScrollListener mItemScrollListener;
    private View mFooterView;
    /**
     * Holds -1 when the intent had no "checkin_id" extra; fetchFavorList then sends nothing.
     */
    private long mCheckinId;
    //点频list页码
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_checkin_favor_avatar_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCheckinId = getIntent().getLongExtra("checkin_id", -1);
        mFavorAvatarListView = (ListView) findViewById(R.id.list);
        mFavorAvatarListView.setOnItemClickListener(this);
        // 设置点频滑动加载
        mFooterView = LayoutInflater.from(this).inflate(R.layout.item_load_more, null);
        // scrollAction loads the next page and shows the footer; finish() after each response and
        // over() after an empty page both end up hiding it.
        mItemScrollListener = new EndlessScrollListener() {
            @Override
            protected void scrollAction() {
                fetchFavorList();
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
        mCheckinFavorAdapter = new CheckinFavorAvatarListAdapter(this);
        mFavorAvatarListView.setOnScrollListener(mItemScrollListener);
        // The footer is added before setAdapter because older platform versions accept footers
        // only before an adapter is set.
        mFavorAvatarListView.addFooterView(mFooterView);
        mFavorAvatarListView.setAdapter(mCheckinFavorAdapter);
        // First load: page goes from 0 to 1.
        fetchFavorList();
    }

    private void fetchFavorList() {
        final int pageSize = 10;
        if (mCheckinId != -1){
            // page is pre-incremented so each call asks for the next page, and the failure branch
            // decrements it so a retry repeats the same page. For example, after page 2 succeeds a
            // scroll requests 3; if that fails page drops back to 2 and the next scroll requests 3
            // again.
            mClient.checkinFavor(this, ++page, pageSize, mCheckinId,
                    new ModelResponseHandler<CheckinFavors>(CheckinFavors.class) {
                @Override
                public void onSuccess(int statusCode, CheckinFavors checkinFavors) {
                    // A null or empty page is taken as the end of the data, and over() stops
                    // further scroll loads.
                    if (checkinFavors != null && checkinFavors.favors != null && checkinFavors.favors.size() > 0) {
                        // mFavorList keeps every page loaded so far; the adapter copies it in full
                        // on each call.
                        mFavorList.addAll(checkinFavors.favors);
                        mCheckinFavorAdapter.setFavorList(mFavorList);
                    } else {
                        mItemScrollListener.over();
                    }
                    mItemScrollListener.finish();
                }

                @Override
                public void onFailure(ModelResponseException error, JsonElement responseData) {
                    if (!handleCommonException(error))
                        showToast(error.getMessage());
                    page--;
                    mItemScrollListener.finish();

                }
            });
        }
    }

    private void showFooterView() {
        // The footer-count check prevents adding the footer twice.
        if (mFavorAvatarListView != null && mFooterView != null
                && mFavorAvatarListView.getFooterViewsCount() <= 0)
            mFavorAvatarListView.addFooterView(mFooterView);
    }

    private void hideFooterView() {
        if (mFavorAvatarListView != null && mFooterView != null
                && mFavorAvatarListView.getFooterViewsCount() > 0)
            mFavorAvatarListView.removeFooterView(mFooterView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row carries no data; other positions index mFavorList directly because the
        // list has no header views.
        if (view != mFooterView) {
            CheckinFavors.Favor favor = mFavorList.get(position);
            if (favor != null){
                startActivity(UserProfileActivity.createIntent(this, favor.user.avatar, favor.user.nickname, favor.user.username, favor.user.id));
            }
        }
    }

    public static Intent createIntent(Context context, long checkinId){
        Intent intent = new Intent(context,CheckinFavorAvatarListActivity.class);
        intent.putExtra("checkin_id", checkinId);
        return intent;
    }
}
