/*
 * Pages through group search results, either by tag or by keyword. onCreate chooses the mode: a
 * non-blank "tag" extra wins, otherwise the "keyword" extra is used. Each request pre-increments
 * mPage, and each failure decrements it, so the next scroll retries the same page. Groups from
 * every page build up in mSearchResultGroups, which is passed to the adapter after each page. The
 * EndlessScrollListener is told over() once the received count reaches the server total. The
 * footer row serves as a loading indicator and is added or removed as paging starts and stops.
 */
package com.solvilix.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.adapter.GroupSearchResultAdapter;
import com.solvilix.community.helper.GroupRouteController;
import com.solvilix.community.model.Group;
import com.solvilix.community.model.GroupList;
import com.solvilix.community.model.GroupSearchResult;
import com.solvilix.helper.EndlessScrollListener;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GroupSearchResultActivity extends CommunityBaseActivity implements AdapterView.OnItemClickListener {
    private EndlessScrollListener mItemScrollListener;
    /**
     * The same list object is handed to the adapter after each page, so it always holds every page
     * loaded so far, in order.
     */
    private List<Group> mSearchResultGroups = new ArrayList<Group>();
    private ListView mListView;
    private GroupSearchResultAdapter mSearchResultAdapter;
    private View mFooterView;
    /**
     * Last page requested; pre-increment makes the first request page 1.
     */
    private int mPage = 0;
    /**
     * Running count of groups received, compared with mTotalCnt to detect the last page.
     */
    private long mCurCnt = 0;
    private long mTotalCnt = 0;
    private String mContent = "";
    /**
     * Tells scrollAction which of the two requests to repeat for the next page.
     */
    private boolean mSearchByKeyword = false;
    private LinearLayout mContainerEmpty;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_group_search_result);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mContainerEmpty = (LinearLayout) findViewById(R.id.group_empty_container);

        mListView=(ListView)findViewById(R.id.list);
        mItemScrollListener = new EndlessScrollListener(){
            @Override
            protected void scrollAction() {
                showFooterView();
                if (mSearchByKeyword) {
                    // Pre-increment advances the page before the request, e.g. after page 1 the
                    // next scroll asks for page 2.
                    GroupSearchResultActivity.this.renderSearchResultByKeyword(mContent, ++mPage);
                } else {
                    GroupSearchResultActivity.this.renderSearchResultByTag(mContent, ++mPage);
                }
            }

            @Override
            protected void finishAction() {
                hideFooterView();
            }

            @Override
            protected void overAction() {
                hideFooterView();
            }

            @Override
            protected void resetAction() {
                hideFooterView();
            }
        };

        LayoutInflater inflater = LayoutInflater.from(this);
        mFooterView = inflater.inflate(R.layout.item_load_more, null);
        mSearchResultAdapter = new GroupSearchResultAdapter(this);

        // The footer is added before setAdapter, which ListView requires for footer views on older
        // Android versions.
        mListView.addFooterView(mFooterView);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(mItemScrollListener);
        mListView.setAdapter(mSearchResultAdapter);
        // The tag extra is checked first; the keyword extra is only read when the tag is blank.
        mContent = getIntent().getStringExtra("tag");
        if(StringUtils.isNotBlank(mContent)) {
            renderSearchResultByTag(mContent,++mPage);
        } else {
            mContent = getIntent().getStringExtra("keyword");
            // Keyword mode is set even when the keyword is blank, in which case no request is
            // made.
            mSearchByKeyword = true;
            if(StringUtils.isNotBlank(mContent)) {
                renderSearchResultByKeyword(mContent, ++mPage);
            }
        }
    }
    private void renderSearchResultByTag(String tag,int page) {
        // A blank term returns before any request, so no callback runs for it.
        if(StringUtils.isBlank(tag)) {
            return;
        }
        mClient.searchTags(this,tag,page,new ModelResponseHandler<GroupList>(GroupList.class) {
            @Override
            public void onSuccess(int statusCode, GroupList response) {
                // A total of zero stops paging and shows the empty-state container; finish() is
                // not called on this branch.
                if(response.total == 0){
                    mItemScrollListener.over();
                    mContainerEmpty.setVisibility(View.VISIBLE);
                } else {
                    if(response.teams != null) {
                        mTotalCnt = response.total;
                        // Paging stops only on exact equality, e.g. with total 25 and pages of 10,
                        // 10 and 5, mCurCnt goes 10, 20, 25, and over() is called on the third
                        // page.
                        mCurCnt += response.teams.size();
                        mSearchResultGroups.addAll(response.teams);
                        mSearchResultAdapter.setGroups(mSearchResultGroups);
                        if(mTotalCnt == mCurCnt) {
                            mItemScrollListener.over();
                        }
                    }
                    mItemScrollListener.finish();
                }
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement errorResponse) {
                // Undoes the pre-increment, so the failed page number is requested again on the
                // next scroll.
                mPage--;
                mItemScrollListener.finish();
                if(!GroupSearchResultActivity.this.handleCommonException(error)) {
                    GroupSearchResultActivity.this.showToast(error.getMessage());
                }
            }
        });
    }
    private void renderSearchResultByKeyword(String keyword,int page) {
        if(StringUtils.isBlank(keyword)) {
            return;
        }
        mClient.searchKeyword(this, keyword, page, new ModelResponseHandler<GroupSearchResult>(GroupSearchResult.class) {
            @Override
            public void onSuccess(int statusCode, GroupSearchResult response) {
                if(response.total == 0) {
                    mItemScrollListener.over();
                    mContainerEmpty.setVisibility(View.VISIBLE);
                } else {
                    if(response.objects != null) {
                        mTotalCnt = response.total;
                        mCurCnt += response.objects.size();
                        mSearchResultGroups.addAll(response.objects);
                        mSearchResultAdapter.setGroups(mSearchResultGroups);
                        if(mTotalCnt == mCurCnt) {
                            mItemScrollListener.over();
                        }
                    }
                    mItemScrollListener.finish();
                }
            }

            @Override
            public void onFailure(ModelResponseException error, JsonElement errorResponse) {
                // Same rollback as the tag search, so the next scroll asks for the same page
                // again.
                mPage--;
                mItemScrollListener.finish();
                if(!GroupSearchResultActivity.this.handleCommonException(error)) {
                    GroupSearchResultActivity.this.showToast(error.getMessage());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row sits at position mSearchResultGroups.size(), so this range check keeps
        // clicks on it from reaching the list.
        if(position >= 0 && position < mSearchResultGroups.size()) {
            Group group = mSearchResultGroups.get(position);
            GroupRouteController.route(this, group.id);
        }
    }
    public void showFooterView() {
        // The count check keeps at most one copy of the footer attached.
        if (mListView != null && mFooterView != null && mListView.getFooterViewsCount() < 1) {
            mListView.addFooterView(mFooterView);
        }
    }
    public void hideFooterView() {
        // Only removes the footer when one is attached, so repeated finish, over or reset calls
        // are harmless.
        if (mListView != null && mFooterView != null && mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mFooterView);
        }
    }
    /**
     * Only the tag extra is set, which puts onCreate into tag mode.
     */
    public static Intent createIntentWithTag(Context context,String tag) {
        Intent i = new Intent();
        i.setClass(context,GroupSearchResultActivity.class);
        i.putExtra("tag",tag);
        return i;
    }
    /**
     * Only the keyword extra is set, so onCreate finds the tag blank and falls through to keyword
     * mode.
     */
    public static Intent createIntentWithKeyword(Context context,String keyword) {
        Intent i = new Intent();
        i.setClass(context,GroupSearchResultActivity.class);
        i.putExtra("keyword", keyword);
        return i;
    }
}
