/*
 * Pages through groups of type "new" with the same dedup-and-append scheme as the ranked list, but
 * shows them in the adapter's simple mode. page starts at 1, and groupIds collects every id shown
 * for as long as the fragment lives.
 */
package com.solvilix.biz.group.fragment;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.api.service.GroupService;
import com.solvilix.biz.common.model.Group;
import com.solvilix.biz.common.model.GroupPage;
import com.solvilix.biz.group.adapter.GroupListAdapter;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewGroupListFragment extends BaseGroupListFragment {

    private int page = 1;
    private Set<Long> groupIds = new HashSet<>();

    public static NewGroupListFragment newInstance() {
        return new NewGroupListFragment();
    }

    @Override
    public void loadData() {
        // The request runs on the IO scheduler and results arrive on the main thread.
        // bindUntilEvent ends the subscription at DESTROY, so no callback reaches a destroyed
        // fragment.
        GroupService.getInstance(getActivity())
            .getGroupsByType("new", page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(new SBRespHandler<GroupPage>() {
                @Override
                public void onSuccess(GroupPage data) {
                    page++;
                    // skip groups already shown on earlier pages
                    List<Group> groups = new ArrayList<>();
                    for (Group group : data.teams) {
                        if (groupIds.contains(group.id)) continue;
                        groups.add(group);
                        groupIds.add(group.id);
                    }
                    // Passing true once distinct ids reach data.total tells the base list that no
                    // pages remain. Duplicates do not count towards that total.
                    appendGroups(groups, groupIds.size() >= data.total);
                }

                @Override
                public void onFailure(RespException error) {
                    // page changes only in onSuccess, so after a failure the next loadData retries
                    // the same page.
                    onLoadError();
                }
            });
    }

    @Override
    public int getGroupListType() {
        return GroupListAdapter.MODE_SIMPLE;
    }
}
