/*
 * Lists a team's topic threads page by page and also inserts threads announced on the event bus.
 * The fragment is registered on the bus from onCreate to onDestroy. The team and forum ids are
 * read from the arguments in onCreateView, before the base view is built. Fetched threads and
 * event-added threads share one id set, so a thread added by an event is skipped if a later page
 * returns it.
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
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.TopicThreadEvent;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 小组话题帖列表
 */
public class TeamForumFragment extends BaseTopicListFragment {

    /**
     * Both ids are -1 until onCreateView copies the arguments in. loadData uses teamId, and the
     * event handler compares against forumId.
     */
    private long teamId = -1L;
    private long forumId = -1L;
    private int page = 1;
    private Set<Long> threadIds = new HashSet<>();

    public static TeamForumFragment newInstance(long teamId, long forumId) {
        TeamForumFragment fragment = new TeamForumFragment();
        Bundle args = new Bundle();
        args.putLong("team_id", teamId);
        args.putLong("forum_id", forumId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here, before delegating to the base class, so both ids are set whenever this
        // fragment's view exists.
        teamId = getArguments().getLong("team_id");
        forumId = getArguments().getLong("forum_id");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void loadData() {
        GroupService.getInstance(getActivity())
            .getGroupTopics(teamId, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(new SBRespHandler<GroupTopicPage>() {
                @Override
                public void onSuccess(GroupTopicPage data) {
                    page++;
                    List<TopicThread> threads = new ArrayList<>();
                    for (TopicThread topic : data.objects) {
                        if (threadIds.contains(topic.id)) continue;
                        threads.add(topic);
                        threadIds.add(topic.id);
                    }
                    // Event-added ids count towards the total too. For example, with total 10,
                    // nine fetched threads plus one added by an event mark the list complete.
                    appendTopics(threads, threadIds.size() >= data.total);
                }

                @Override
                public void onFailure(RespException error) {
                    // page is untouched on failure, so the next load repeats the same request.
                    showLoadError();
                }
            });
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(TopicThreadEvent event) {
        // Events that arrive once the activity is gone are ignored.
        if (!isActivityAlive()) return;
        // Only events whose id equals forumId are shown. The thread goes in through addTopic, and
        // its id is recorded so later pages skip it.
        if (event.getId() == forumId) {
            addTopic(event.getTopicThread());
            threadIds.add(event.getTopicThread().id);
        }
    }
}
