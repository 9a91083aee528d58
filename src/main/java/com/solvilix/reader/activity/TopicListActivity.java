/*
 * Fetches the published topics on create and lists them through TopicListAdapter, inside an
 * IndicatorWrapper that shows the loading, empty or failure state. A tap on the failure view
 * fetches the topics again. A tap on a topic opens SingleTopicDetailActivity with that topic's id
 * and title.
 */
package com.solvilix.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.reader.R;
import com.solvilix.reader.adapter.TopicListAdapter;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.api.client.TopicService;
import com.solvilix.reader.model.BookTopicList;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The published book topics; a tap opens the topic's books.
 */
public class TopicListActivity extends BaseActivity {

    private IndicatorWrapper indicator;
    private TopicListAdapter adapter;
    /**
     * Starts empty and is replaced by each successful response.
     */
    private List<BookTopicList> topics = new ArrayList<>();

    public static Intent createIntent(Context context) {
        return new Intent(context, TopicListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        setTitle(R.string.library_topics);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        indicator = (IndicatorWrapper) findViewById(R.id.indicator_wrapper_topic_list);
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadTopics();
            }
        });
        adapter = new TopicListAdapter(this, new TopicListAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(int position) {
                // A null topic for the tapped position is ignored and nothing opens.
                BookTopicList topic = adapter.getBook(position);
                if (topic != null) {
                    startActivity(SingleTopicDetailActivity.createIntent(TopicListActivity.this,
                            topic.id, topic.title));
                }
            }
        });
        ListView list = (ListView) findViewById(R.id.topic_list);
        list.setAdapter(adapter);
        loadTopics();
    }

    private void loadTopics() {
        // The loading indicator shows on every call, including retries from the failure view.
        indicator.showIndicator();
        TopicService.getInstance(this)
                .getPublishedTopics()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<BookTopicList>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<BookTopicList>>() {
                    @Override
                    public void onSuccess(List<BookTopicList> data) {
                        topics = data;
                        adapter.setBooks(topics);
                        // An empty response shows the empty view instead of a blank list.
                        if (topics.isEmpty()) {
                            indicator.showEmptyIndicator();
                        } else {
                            indicator.hideIndicator();
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // Any failure shows the failure view, and a tap on it runs loadTopics
                        // again.
                        indicator.showFailureIndicator();
                    }
                });
    }
}
