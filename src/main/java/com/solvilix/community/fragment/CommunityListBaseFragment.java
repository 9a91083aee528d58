/*
 * Base for list screens that wrap a ListView in pull-to-refresh. Subclasses supply the layout, the
 * adapter and the refresh action. A pull gesture calls onRefreshStarted, which forwards to the
 * subclass's onRefresh, and the subclass reports completion through setRefreshFinished. Click and
 * scroll listeners, the footer and the header views are only stored by their setters and are
 * applied to the list inside onCreateView, so subclasses set them before calling
 * super.onCreateView. The adapter is attached later, in onActivityCreated.
 */
package com.solvilix.community.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.solvilix.ProgressBar.ActionBarPullToRefresh;
import com.solvilix.ProgressBar.PullToRefreshAttacher;
import com.solvilix.ProgressBar.PullToRefreshLayout;
import com.solvilix.app.BaseFragment;
import com.solvilix.community.CommunityClient;
import com.solvilix.community.R;

import java.util.ArrayList;
import java.util.List;

public abstract class CommunityListBaseFragment extends BaseFragment<CommunityClient>
        implements PullToRefreshAttacher.OnRefreshListener {

    private PullToRefreshLayout mPullToRefreshLayout;

    protected ListView mListView;

    private AdapterView.OnItemClickListener mItemClickListener;

    private AbsListView.OnScrollListener mOnScrollListener;

    private BaseAdapter mAdpater;

    private View mFooterView;

    /**
     * Read from getLayoutResID at view creation; 0 selects the default pull_to_fresh_fragment
     * layout.
     */
    private int LayoutResourceID;

    /**
     * Headers queued by addHeadView; each one is added to the list every time the view is created.
     */
    private List<View> mListHeaderView = new ArrayList<View>();

    //////////////////////////////////////////////////////////////////////
//                          abstract functions                         //
    //////////////////////////////////////////////////////////////////////

    public abstract BaseAdapter getListAdapter();


    public abstract int getLayoutResID();

    protected abstract void onRefresh(View view);


    //////////////////////////////////////////////////////////////////////
//                        override functions                           //
    //////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutResourceID = getLayoutResID();
        mAdpater = getListAdapter();

        View rootView = null;
        // A subclass layout works only if it contains a ListView with id list; otherwise the check
        // below throws.
        if (LayoutResourceID != 0) {
            rootView = inflater.inflate(LayoutResourceID, container, false);
        } else {
            rootView = inflater.inflate(R.layout.pull_to_fresh_fragment, container, false);
        }
        mListView = ((ListView) rootView.findViewById(R.id.list));
        if (mListView == null) {
            throw new IllegalStateException("you must inclue pull_to_fresh_fragment layout in your xml file");
        }
        if (mItemClickListener != null) {
            mListView.setOnItemClickListener(mItemClickListener);
        }
        if (mOnScrollListener != null) {
            mListView.setOnScrollListener(mOnScrollListener);
        }
        if (mFooterView != null) {
            mListView.addFooterView(mFooterView);
        }
        for (View view : mListHeaderView) {
            mListView.addHeaderView(view);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view must be a ViewGroup, because the pull-to-refresh layout is inserted into
        // it and only the child with id list is made pullable.
        ViewGroup viewGroup = (ViewGroup) view;
        mPullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());
        ActionBarPullToRefresh.from(getActivity())
                .insertLayoutInto(viewGroup)
                .theseChildrenArePullable(new int[]{R.id.list})
                .listener(this)
                .setup(mPullToRefreshLayout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A subclass that returns null from getListAdapter gets no adapter attached here.
        if (mAdpater != null) {
            mListView.setAdapter(mAdpater);
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        onRefresh(view);
    }


    /**
     * Needs onViewCreated to have run first, since that is where mPullToRefreshLayout is created;
     * before that this call throws NullPointerException.
     */
    public void startRefreshing() {
        mPullToRefreshLayout.startRefreshing();
    }

    public void setListItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setListScrollListener(AbsListView.OnScrollListener listener) {
        this.mOnScrollListener = listener;
    }

    /**
     * A false flag leaves the refresh indicator running.
     */
    protected void setRefreshFinished(boolean flag) {
        if (flag) {
            mPullToRefreshLayout.setRefreshComplete();
        }
    }

    public ListView getPullToRefrash() {
        return mListView;
    }

    public void setFooterView(View v) {
        this.mFooterView = v;
    }

    public void addHeadView(View v) {
        // The same view is queued only once, so repeated calls do not add a header twice.
        if (!mListHeaderView.contains(v)) {
            mListHeaderView.add(v);
        }
    }


    public void showFooterView() {
        if (mListView != null && mFooterView != null) {
            // Adds the footer only when the list has none, so repeated calls while scrolling do
            // not stack copies.
            if (mListView.getFooterViewsCount() < 1) {
                mListView.addFooterView(mFooterView);
            }
        }
    }

    public void hideFooterView() {
        if (mListView != null && mFooterView != null) {
            // Counterpart of showFooterView; removing only when a footer exists makes repeated
            // hides harmless.
            if (mListView.getFooterViewsCount() > 0) {
                mListView.removeFooterView(mFooterView);
            }
        }
    }

}
