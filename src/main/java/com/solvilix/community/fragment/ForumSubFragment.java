/*
 * Shows the topics of one forum, whose id arrives as the forumId argument, as a paged list with
 * pull-to-refresh and load-more on scroll. A refresh resets the page counters and loads page 1,
 * which clears the cached list. Reaching the end of the list through the EndlessScrollListener
 * shows the footer and loads the next page, appending its topics while dropping any that repeat
 * the tail of the list. Loading stops after 10 pages or once the count read reaches the total
 * reported by the server. A topic published from the action bar triggers a refresh when the
 * new-topic screen returns result code 1.
 */
package com.solvilix.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.activity.NewTopicActivity;
import com.solvilix.community.activity.TopicDetailActivity;
import com.solvilix.community.adapter.SubTopicAdapter;
import com.solvilix.community.model.Topic;
import com.solvilix.community.model.TopicThread;
import com.solvilix.community.utils.ForumUtils;
import com.solvilix.helper.EndlessScrollListener;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;

import java.util.ArrayList;
import java.util.List;

// 指定板块
public class ForumSubFragment extends CommunityListBaseFragment {
    private static final int REQUEST_CODE_PUBLISH_TOPIC = 100;

    private SubTopicAdapter mTopicAdapter;

    private TopicItemClickListenter mItemClickListener;

    private EndlessScrollListener mItemScrollListener;

    private View mFooterView;

    // 缓存列表变量
    private List<TopicThread> mTopics = new ArrayList<TopicThread>();

    // local page, 当前最新一页，每次向后滚动时自动加载，每次用户刷新时，则重置为0
    private int page = 0;

    private long mForumId;

    // total 表示板块中应该加载的整个条数
    private long total = 0;

    // curCnt, 表示已经读取的页面条数
    private long curCnt = 0;

    //////////////////////////////////////////////////////////////////////
//                      lifecycle function                          //
    //////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must be non-null; Bundle.getLong yields 0 when forumId is absent.
        mForumId = getArguments().getLong("forumId");
        mTopicAdapter = new SubTopicAdapter(getActivity().getApplicationContext());
        mItemClickListener = new TopicItemClickListenter();
        mItemScrollListener = new TopicItemScrollListener();
        // Listeners and footer are handed over before super.onCreateView because the base class
        // applies them while building the list.
        mFooterView = inflater.inflate(R.layout.item_load_more, null);
        setListItemClickListener(mItemClickListener);
        setListScrollListener(mItemScrollListener);
        setFooterView(mFooterView);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.actionbar_forum, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = true;
        int itemId = item.getItemId();
        if (itemId == R.id.publish) {
            // A forum id of -1 disables publishing; the menu item is still shown but does nothing.
            if (mForumId != -1) {
                startActivityForResult(NewTopicActivity.createIntent(getActivity(), mForumId),
                        REQUEST_CODE_PUBLISH_TOPIC);
            }
        } else {
            bRet = super.onOptionsItemSelected(item);
        }
        return bRet;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PUBLISH_TOPIC && resultCode == 1) {
            refreshTopics();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the refresh indicator as soon as the list is ready, the same call refreshTopics
        // makes after a publish.
        startRefreshing();
    }

    public void refreshTopics() {
        startRefreshing();
    }

    private class TopicItemScrollListener extends EndlessScrollListener {

        @Override
        protected void scrollAction() {
            showFooterView();
            renderTopic();
        }

        /**
         * finish, over and reset all hide the footer, so it stays visible only while a page
         * request is pending.
         */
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

    }

    private class TopicItemClickListenter implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the load-more footer is not a topic
            if (position >= mTopics.size()) {
                return;
            }
            // Positions map straight onto mTopics because this list adds no header views.
            TopicThread topic = mTopics.get(position);
            String title = ForumUtils.getForumTitleBySlug(topic.forum.slug, topic.forum.title);
            Intent intent = TopicDetailActivity.createIntent(getActivity(), topic.id, title);
            startActivity(intent);
        }

    }

    //////////////////////////////////////////////////////////////////////
//						 private functions 		                    //
    //////////////////////////////////////////////////////////////////////

    private void renderTopic() {

        // 1) can't > 10 page
        // 2) total = 0 适应极端情况
        if (page < 10 && (total == 0 || curCnt < total)) {
            // page counts pages already requested; it is incremented before the call, so a fresh
            // refresh asks for page 1. The check above caps loading at 10 pages, and total is 0
            // until the first response, which lets the first request through.
            mClient.forumTopic(getActivity().getApplicationContext(), mForumId, ++page, new ModelResponseHandler<Topic>(Topic.class) {
                public void onSuccess(int statusCode, Topic data) {
                    // Page 1 only arrives after a refresh, so the old list is dropped before the
                    // new page is appended.
                    if (page == 1) {
                        mTopics.clear();
                        mTopicAdapter.setTopicData(mTopics);
                    }
                    total = data.total;
                    // curCnt counts every thread received, including ones skipped below as
                    // duplicates, so it measures server progress against total.
                    curCnt += data.threads.size();
                    if (data.threads.size() > 0) {
                        // 追加新一页时跳过与已有列表末尾重叠的条目
                        int i = mTopics.size() - 1;
                        while (i >= 0) {
                            if (mTopics.get(i).id == data.threads.get(0).id) {
                                break;
                            }
                            i--;
                        }
                        // If the new page's first topic sits at index i, the entries from i to the
                        // end are already shown, so mTopics.size() - i of them are skipped. E.g.
                        // with 20 cached topics and a match at index 18, start is 2 and the new
                        // page is appended from its third topic; with no match, start stays 0.
                        int start = 0;
                        if (i >= 0) {
                            start = mTopics.size() - i;
                        }
                        for (int j = start; j < data.threads.size(); j++) {
                            mTopics.add(data.threads.get(j));
                        }
                        mTopicAdapter.setTopicData(mTopics);
                    }
                    // Lets the scroll listener trigger the next page; finishAction hides the
                    // footer.
                    mItemScrollListener.finish();
                    setRefreshFinished(true);
                }

                public void onFailure(ModelResponseException e, JsonElement content) {
                    // Rolls back the increment so the next attempt asks for the same page again.
                    page--;
                    handleCommonException(e);
                    mItemScrollListener.finish();
                    setRefreshFinished(true);
                }
            });
        } else {
            // Limit reached: over() hides the footer through overAction.
            mItemScrollListener.over();
        }
    }

    //////////////////////////////////////////////////////////////////////
//						 implement functions 		                //
    //////////////////////////////////////////////////////////////////////

    @Override
    public int getLayoutResID() {
        return R.layout.community_fragment_forum_sub;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return mTopicAdapter;
    }

    @Override
    protected void onRefresh(View view) {
        // 重置各类变量
        page = 0;
        total = 0;
        curCnt = 0;
        // reset() hides the footer through resetAction before page 1 is requested.
        mItemScrollListener.reset();
        renderTopic();
    }

}
