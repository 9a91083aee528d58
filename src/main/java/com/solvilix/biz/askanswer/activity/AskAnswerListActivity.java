/*
 * Shows answers as a paged list in a LoadingRecyclerView and opens the detail screen for a tapped
 * item. The list view calls back into a PagedListPresenter: requestPage fetches a page through
 * loadPage, showPage replaces the adapter's items, appendPage adds to them, and extractPageSize
 * and extractTotal report the counts taken from each page. The adapter and its click listener
 * share the same items, so a tapped position maps to the answer last set or appended.
 * listView.refresh starts the first load once everything is wired.
 */
package com.solvilix.biz.askanswer.activity;

import android.os.Bundle;

import com.solvilix.api.ask.AskService;
import com.solvilix.api.ask.model.AskAnswer;
import com.solvilix.api.ask.model.AskAnswerPage;
import com.solvilix.base.android.BaseRecyclerAdapter;
import com.solvilix.biz.askanswer.R;
import com.solvilix.biz.askanswer.adapter.AskAnswerListAdapter;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.cview.loading.LoadingRecyclerView;
import com.solvilix.biz.studyroom.common.tag.PagedListPresenter;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.Observable;
import rx.Subscription;

public class AskAnswerListActivity extends SnapshotFeedbackActivity {

    private AskAnswerListAdapter adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.biz_ask_answer_activity_ask_answer_list);

        adapter = new AskAnswerListAdapter(this);

        LoadingRecyclerView listView = (LoadingRecyclerView) findViewById(R.id.ask_answer_list);
        listView.setAdapter(adapter);

        listView.setListener(new PagedListPresenter<AskAnswerPage>() {
            // Size of the page's objects list, not the server total.
            @Override public int extractPageSize(AskAnswerPage page) {
                return page.objects.size();
            }

            @Override public int extractTotal(AskAnswerPage page) {
                return page.total;
            }

            @Override public void appendPage(AskAnswerPage page) {
                adapter.addItems(page.objects);
            }

            @Override public void showPage(AskAnswerPage page) {
                adapter.setItems(page.objects);
            }

            @Override public Observable<AskAnswerPage> requestPage(int index) {
                return loadPage(index);
            }

            // Left empty since loadPage already ties each request to the DESTROY event.
            @Override public void bindSubscription(Subscription subscription) {
                // empty
            }
        });

        adapter.setListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override public void onItemClick(int position) {
                // The cast assumes the adapter holds only AskAnswer items, as setItems and
                // addItems are fed page.objects.
                AskAnswer answer = (AskAnswer) adapter.getItem(position);
                startActivity(AskAnswerDetailActivity.createIntent(AskAnswerListActivity.this, answer));
            }
        });

        // Called after the presenter and click listener are set so the first page is handled by
        // them.
        listView.refresh();
    }

    private Observable<AskAnswerPage> loadPage(int pageIndex) {
        return AskService.getInstance(this)
                .getAnswers(pageIndex)
                .compose(bindUntilEvent(ActivityEvent.DESTROY));
    }

}
