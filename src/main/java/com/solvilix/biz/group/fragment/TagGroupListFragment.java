/*
 * Pages through the groups that carry one tag, given through newInstance, and skips groups already
 * shown. It keeps the next page number and the seen ids across loads but assigns no rank.
 */
package com.solvilix.biz.group.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.api.service.GroupService;
import com.solvilix.biz.common.model.Group;
import com.solvilix.biz.common.model.GroupPage;
import com.solvilix.biz.group.adapter.GroupListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TagGroupListFragment extends BaseGroupListFragment {

    private int page = 1;
    /**
     * Replaced from the arguments in onCreateView. That runs before onActivityCreated triggers the
     * first loadData.
     */
    private String tag = "";
    private Set<Long> seenGroupIds = new HashSet<Long>();

    public static TagGroupListFragment newInstance(String tag) {
        TagGroupListFragment fragment = new TagGroupListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requires the fragment to be created through newInstance so the arguments bundle exists.
        tag = getArguments().getString("tag");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void loadData() {
        GroupService.getInstance(getActivity()).getGroupsByTag(tag, page)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<GroupPage>() {
                    @Override
                    public void onSuccess(GroupPage groupPage) {
                        handlePage(groupPage);
                    }

                    private void handlePage(GroupPage groupPage) {
                        // Advances only on success, so after a failure the next scroll asks for
                        // the same page again.
                        page++;

                        List<Group> groups = new ArrayList<Group>();
                        // Ids already seen on earlier pages are dropped, so groups that move
                        // between pages appear only once.
                        for (Group group : groupPage.teams) {
                            if (!seenGroupIds.contains(group.id)) {
                                groups.add(group);
                                seenGroupIds.add(group.id);
                            }
                        }
                        // The flag turns true once the unique groups seen reach the server's total
                        // for this tag.
                        appendGroups(groups, seenGroupIds.size() >= groupPage.total);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        onLoadError();
                    }
                });
    }

    @Override
    public int getGroupListType() {
        return GroupListAdapter.MODE_PLAIN;
    }

}
