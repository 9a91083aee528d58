/*
 * Lists active groups in a pull-to-refresh list; tapping a group passes its id to
 * GroupRouteController. Each refresh fetches the whole list again and replaces both the local copy
 * used for clicks and the adapter's data. The first load starts from onActivityCreated by showing
 * the refresh indicator.
 */
package com.solvilix.community.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.adapter.GroupAdapter;
import com.solvilix.community.helper.GroupRouteController;
import com.solvilix.community.model.Group;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class GroupActiveFragment extends CommunityListBaseFragment {
    private GroupAdapter mActiveGroupAdapter;
    private GroupItemClickListenter mItemClickListener;
    private List<Group> groups = new ArrayList<Group>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActiveGroupAdapter = new GroupAdapter(getActivity());
        mItemClickListener = new GroupItemClickListenter();
        setListItemClickListener(mItemClickListener);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startRefreshing();
    }

    private class GroupItemClickListenter implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps beyond the loaded groups, such as before the first response arrives, are
            // ignored.
            if (groups != null && position < groups.size()) {
                Group group = groups.get(position);
                GroupRouteController.route(getBaseActivity(), group.id);
            }
        }

    }

    private void renderGroup() {
        mClient.activeGroup(getActivity(), new ModelResponseHandler<Group>(Group.class) {
            public void onSuccess(int statusCode, List<Group> data) {
                // The local list is replaced, not appended, so it mirrors the latest response that
                // the click listener indexes into.
                groups.clear();
                groups.addAll(data);
                mActiveGroupAdapter.setGroups(data);
                setRefreshFinished(true);
            }

            public void onFailure(ModelResponseException e, JsonElement content) {
                handleCommonException(e);
                // The indicator is stopped on failure too, and the previous groups stay on screen.
                setRefreshFinished(true);
            }
        });

    }

    @Override
    public int getLayoutResID() {
        return R.layout.community_fragment_group_active;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return mActiveGroupAdapter;
    }

    @Override
    protected void onRefresh(View view) {
        renderGroup();
    }

}
