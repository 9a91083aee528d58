/*
 * Shows one topic, fetched by loadTopic into an IndicatorWrapper whose failure view calls
 * loadTopic again. Its books are listed through TopicBookListAdapter, which reports taps and
 * selections back through onBookClick and onBookSelect. The pack button moves through three states
 * kept in selectMode and selectedIds: off, on with nothing picked, and on with books picked, where
 * a tap opens a PurchaseDialogFragment. A completed purchase reloads the topic, and every
 * successful load leaves select mode and clears the selection.
 */
package com.solvilix.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.reader.R;
import com.solvilix.reader.adapter.TopicBookListAdapter;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.api.client.TopicService;
import com.solvilix.reader.fragment.PurchaseDialogFragment;
import com.solvilix.reader.model.BookDetail;
import com.solvilix.reader.model.BookPackOrder;
import com.solvilix.reader.model.TopicBookList;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One topic: its picture and description over the list of its books; a tap on a book opens the
 * book page. The button below turns on select mode, where the books not yet bought can be picked
 * and bought as one pack at the topic's price policy for that many books.
 */
public class SingleTopicDetailActivity extends BaseActivity implements TopicBookListAdapter.OnBookSelectListener {

    private static final String EXTRA_TOPIC_ID = "topic_id";
    private static final String EXTRA_TOPIC_TITLE = "topic_title";

    private long topicId;
    private IndicatorWrapper indicator;
    private TopicBookListAdapter adapter;
    private TopicBookList topic;
    /**
     * Ids of the books now picked. As a set, picking the same book twice counts once; its size is
     * the count shown on the button.
     */
    private final Set<Long> selectedIds = new LinkedHashSet<>();
    private boolean selectMode;
    private TextView packButton;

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
        // -1 when the extra is missing.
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
        packButton = (TextView) findViewById(R.id.topic_pack_purchase);
        packButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPackButtonClick();
            }
        });
        loadTopic();
    }

    private void onPackButtonClick() {
        // A tap does nothing until a topic has loaded.
        if (topic == null) {
            return;
        }
        // With books picked, the tap opens the purchase. Otherwise it switches select mode on, or
        // off again when nothing was picked.
        if (selectMode && !selectedIds.isEmpty()) {
            showPurchaseDialog();
        } else {
            setSelectMode(!selectMode);
        }
    }

    private void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Each switch, in either direction, starts with an empty selection.
        selectedIds.clear();
        adapter.setSelectMode(selectMode);
        updatePackButton();
    }

    private void updatePackButton() {
        // The label follows the state: the select text when off, cancel when on with nothing
        // picked, and the purchase text with the count, such as 3, when books are picked.
        if (!selectMode) {
            packButton.setText(R.string.topic_pack_select);
        } else if (selectedIds.isEmpty()) {
            packButton.setText(R.string.topic_pack_cancel);
        } else {
            packButton.setText(getString(R.string.topic_pack_purchase, selectedIds.size()));
        }
    }

    /**
     * The order lists each selected book with its price; the discount is the topic's price policy
     * for that many books (entry n - 1, the last one for more books than it lists).
     */
    private void showPurchaseDialog() {
        List<Pair<Long, Integer>> orderInfo = new ArrayList<>();
        // Only selected ids found in topic.books go into the order, in the topic's book order,
        // each with its price.
        for (BookDetail book : topic.books) {
            if (selectedIds.contains(book.id)) {
                orderInfo.add(new Pair<>(book.id, book.price));
            }
        }
        BookPackOrder order = new BookPackOrder();
        order.setOrderInfoList(orderInfo);
        double rate = 1.0;
        // With policies [1.0, 0.9, 0.8], two books read index 1 and get 0.9; five books read index
        // min(5, 3) - 1 = 2 and get 0.8. With no policies the rate stays 1.0.
        if (topic.pricePolices != null && !topic.pricePolices.isEmpty()) {
            rate = topic.pricePolices.get(Math.min(orderInfo.size(), topic.pricePolices.size()) - 1);
        }
        order.setDiscountRate(rate);
        PurchaseDialogFragment dialog = PurchaseDialogFragment.newInstance(order);
        dialog.setCallback(new PurchaseDialogFragment.Callback() {
            @Override
            public void onPurchaseComplete() {
                // After a purchase the topic is fetched again, so the list and the button reflect
                // the bought books.
                loadTopic();
            }
        });
        dialog.show(getSupportFragmentManager(), "pack_purchase");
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
                        // The title from the response replaces the one from the intent only when
                        // it is present.
                        if (data.title != null) {
                            setTitle(data.title);
                        }
                        topic = data;
                        // setTopic leaves select mode, so the button follows.
                        adapter.setTopic(data);
                        // Clears the selection and resets the button to match the adapter.
                        selectMode = false;
                        selectedIds.clear();
                        updatePackButton();
                        indicator.hideIndicator();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // A tap on the failure view calls loadTopic again through the listener set
                        // in onCreate.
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
        // Removing an id that is not in the set changes nothing; the label is updated either way.
        if (selected) {
            selectedIds.add(id);
        } else {
            selectedIds.remove(id);
        }
        updatePackButton();
    }
}
