/*
 * Pages through the active groups, one page per loadData call. It drops groups already shown and
 * numbers the rest with a running rank. The page counter and the set of seen ids last across
 * calls, so each successful request moves on to the next page.
 */
package com.solvilix.biz.group.fragment;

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

public class PagedGroupListFragment extends BaseGroupListFragment {

    private int page = 1;
    private Set<Long> seenGroupIds = new HashSet<Long>();

    @Override
    public void loadData() {
        GroupService.getInstance(getActivity()).getActiveGroups(page)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<GroupPage>() {
                    @Override
                    public void onSuccess(GroupPage groupPage) {
                        handlePage(groupPage);
                    }

                    private void handlePage(GroupPage groupPage) {
                        // The page advances on every success, even when every group on it was a
                        // duplicate. A failure leaves the page unchanged, so the retry asks for
                        // the same page.
                        page++;
                        // Ranks continue from the number of groups seen so far. With 20 seen, the
                        // next new group gets rank 21, and a duplicate is skipped without using up
                        // a rank.
                        int rank = seenGroupIds.size() + 1;

                        List<Group> groups = new ArrayList<Group>();
                        for (Group group : groupPage.teams) {
                            if (!seenGroupIds.contains(group.id)) {
                                group.rank = rank;
                                groups.add(group);
                                seenGroupIds.add(group.id);
                                rank++;
                            }
                        }
                        // The flag becomes true once the unique groups seen reach the server's
                        // total. With a total of 45, it turns true after the 45th unique group.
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
