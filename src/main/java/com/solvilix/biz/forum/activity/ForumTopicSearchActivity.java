/*
 * Searches forum topics for the keyword passed in the intent and shows the matching threads in a
 * list. onCreate wires up the list and click handling, then calls search. On success, the threads
 * are appended to results and handed to SubTopicAdapter; when total is zero, an empty view
 * replaces the list instead. Tapping a row opens TopicDetailActivity for the thread at that
 * position in results. The indicator's failure callback reruns the search with the saved keyword.
 */
package com.solvilix.biz.forum.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.ForumService;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.model.SearchTopicPage;
import com.solvilix.biz.common.model.TopicThread;
import com.solvilix.biz.forum.adapter.SubTopicAdapter;
import com.solvilix.community.activity.TopicDetailActivity;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

public class ForumTopicSearchActivity extends SnapshotFeedbackActivity {

	private String keyword;
	private SubTopicAdapter adapter;
	private TextView emptyView;
	private ListView listView;
	private IndicatorWrapper indicatorWrapper;
	/**
	 * Used to look up the tapped thread by row position. search appends to this list, while the
	 * adapter replaces its own copy.
	 */
	private List<TopicThread> results = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biz_activity_forum_topic_search);

		indicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
		indicatorWrapper.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
			@Override
			public void onHandleFailure() {
				// Retries with the keyword saved in onCreate.
				search(ForumTopicSearchActivity.this.keyword);
			}
		});

		emptyView = (TextView) findViewById(R.id.empty);
		adapter = new SubTopicAdapter(this);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps outside the range of results are ignored.
				if (position >= 0 && position < results.size()) {
					TopicThread thread = results.get(position);
					Intent intent = TopicDetailActivity.createIntent(
							ForumTopicSearchActivity.this.getApplicationContext(),
							thread.id, thread.title);
					startActivity(intent);
				}
			}
		});
		// Read from the "content" extra, the same key createIntent writes.
		keyword = getIntent().getStringExtra("content");
		search(keyword);
	}


	private void search(String content) {
		showIndicator();

		ForumService.getInstance(this).searchTopics(content)
				.subscribeOn(Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.compose(this.<SearchTopicPage>bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
				.subscribe(new SBRespHandler<SearchTopicPage>() {
					@Override
					public void onSuccess(SearchTopicPage respData) {
						showResults(respData);
					}

					public void showResults(SearchTopicPage respData) {
						hideIndicator();
						// Only a total of zero shows the empty view. Otherwise the page's objects
						// are appended to results and also given to the adapter.
						if (respData.total != 0) {
							results.addAll(respData.objects);
							adapter.setThreads(respData.objects);
						} else {
							emptyView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}

					}

					@Override
					public void onFailure(RespException error) {
						showFailureIndicator();
					}
				});
	}

	/**
	 * showIndicator shows the loading indicator and hideIndicator hides it. showFailureIndicator
	 * shows the failure indicator.
	 */
	private void showIndicator() {
		if (indicatorWrapper != null) {
			indicatorWrapper.showIndicator();
		}
	}

	private void hideIndicator() {
		if (indicatorWrapper != null) {
			indicatorWrapper.hideIndicator();
		}
	}

	private void showFailureIndicator() {
		if (indicatorWrapper != null) {
			indicatorWrapper.showFailureIndicator();
		}
	}

	/**
	 * The search keyword travels in the "content" extra.
	 */
	public static Intent createIntent(Context context, String content) {
		Intent intent = new Intent(context, ForumTopicSearchActivity.class);
		intent.putExtra("content", content);
		return intent;
	}
}
