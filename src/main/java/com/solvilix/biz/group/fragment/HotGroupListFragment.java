/*
 * Loads the ranked group list one page at a time and passes each page to the base list, minus
 * groups already shown. The page counter and the set of seen ids last for the fragment's lifetime,
 * so each loadData call requests the next page.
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

public class HotGroupListFragment extends BaseGroupListFragment {

    private int page = 1;
    private Set<Long> groupIds = new HashSet<>();

    @Override
    public void loadData() {
        GroupService.getInstance(getActivity())
            .getGroupRank(page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(new SBRespHandler<GroupPage>() {
                @Override
                public void onSuccess(GroupPage data) {
                    // The page advances on every success, even when every group on it was a
                    // duplicate, so the same page is not fetched twice.
                    page++;
                    List<Group> groups = new ArrayList<>();
                    for (Group group : data.teams) {
                        if (groupIds.contains(group.id)) continue;
                        groups.add(group);
                        groupIds.add(group.id);
                    }
                    // The list ends once the number of distinct ids reaches the server's total.
                    // For example, with total 45 and 20, 20 and 5 new ids, it ends after the third
                    // page.
                    appendGroups(groups, groupIds.size() >= data.total);
                }

                @Override
                public void onFailure(RespException error) {
                    // page is only incremented on success, so a retry after failure asks for the
                    // same page again.
                    onLoadError();
                }
            });
    }

    @Override
    public int getGroupListType() {
        return GroupListAdapter.MODE_RANK;
    }

}
