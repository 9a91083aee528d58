/*
 * Lists a team's starred topic threads page by page, using the team id from the arguments and
 * skipping threads already shown. It does not listen to the event bus, so only server pages feed
 * it.
 */
package com.solvilix.biz.group.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.api.service.GroupService;
import com.solvilix.biz.common.model.GroupTopicPage;
import com.solvilix.biz.common.model.TopicThread;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 小组优帖列表
 */
public class TeamThreadListFragment extends BaseTopicListFragment {

    private int page = 1;
    /**
     * Holds -1 until onCreateView copies the team id argument in.
     */
    private long teamId = -1L;
    private Set<Long> threadIds = new HashSet<>();

    public static TeamThreadListFragment newInstance(long teamId) {
        TeamThreadListFragment fragment = new TeamThreadListFragment();
        Bundle args = new Bundle();
        args.putLong("team_id", teamId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        teamId = getArguments().getLong("team_id");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void loadData() {
        // Each call fetches the current page of starred topics on the IO thread and delivers it on
        // the main thread. The DESTROY binding drops results that arrive after the fragment is
        // destroyed.
        GroupService.getInstance(getActivity())
            .getStarredGroupTopics(teamId, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(new SBRespHandler<GroupTopicPage>() {
                @Override
                public void onSuccess(GroupTopicPage data) {
                    // Incremented before deduplication, so a page made entirely of seen threads
                    // still moves the counter forward and appends an empty list.
                    page++;
                    List<TopicThread> threads = new ArrayList<>();
                    for (TopicThread topic : data.objects) {
                        if (threadIds.contains(topic.id)) continue;
                        threads.add(topic);
                        threadIds.add(topic.id);
                    }
                    // The list is complete once distinct ids reach data.total. For example, with
                    // total 25, pages bringing 20 and then 5 new threads finish on the second
                    // page.
                    appendTopics(threads, threadIds.size() >= data.total);
                }

                @Override
                public void onFailure(RespException error) {
                    // page is only incremented on success, so a retry asks for the same page.
                    showLoadError();
                }
            });
    }
}
