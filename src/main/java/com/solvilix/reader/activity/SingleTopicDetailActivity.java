package com.solvilix.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.reader.R;
import com.solvilix.reader.adapter.TopicBookListAdapter;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.api.client.TopicService;
import com.solvilix.reader.model.TopicBookList;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One topic: its picture and description over the list of its books; a tap on a book opens the
 * book page.
 */
public class SingleTopicDetailActivity extends BaseActivity implements TopicBookListAdapter.OnBookSelectListener {

    private static final String EXTRA_TOPIC_ID = "topic_id";
    private static final String EXTRA_TOPIC_TITLE = "topic_title";

    private long topicId;
    private IndicatorWrapper indicator;
    private TopicBookListAdapter adapter;

    public static Intent createIntent(Context context, long topicId, String title) {
        Intent intent = new Intent(context, SingleTopicDetailActivity.class);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        intent.putExtra(EXTRA_TOPIC_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_topic_detail);
        topicId = getIntent().getLongExtra(EXTRA_TOPIC_ID, -1);
        setTitle(getIntent().getStringExtra(EXTRA_TOPIC_TITLE));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        indicator = (IndicatorWrapper) findViewById(R.id.indicator_wrapper_topic_detail);
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadTopic();
            }
        });
        adapter = new TopicBookListAdapter(this, this);
        ListView list = (ListView) findViewById(R.id.topic_books);
        list.setAdapter(adapter);
        loadTopic();
    }

    private void loadTopic() {
        indicator.showIndicator();
        TopicService.getInstance(this)
                .getTopicBooks(topicId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<TopicBookList>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<TopicBookList>() {
                    @Override
                    public void onSuccess(TopicBookList data) {
                        if (data.title != null) {
                            setTitle(data.title);
                        }
                        adapter.setTopic(data);
                        indicator.hideIndicator();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        indicator.showFailureIndicator();
                    }
                });
    }

    @Override
    public void onBookClick(long id) {
        startActivity(BookDetailActivity.createIntent(this, id));
    }

    @Override
    public void onBookSelect(boolean selected, long id) {
    }
}
