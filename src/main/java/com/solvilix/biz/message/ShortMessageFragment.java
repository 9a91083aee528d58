/*
 * Lists the user's short-message conversations page by page and routes taps, swipes and menu
 * actions to the reply, compose and delete flows. The fragment owns the messages list and
 * currentPage. loadNextPage requests currentPage and appends; refresh requests page 1 and replaces
 * the list. updateList then pushes the list into the adapter and switches between the list and the
 * blank view. LoadMoreScrollListener drives paging and the footer and hears each page's outcome
 * through showEmpty, showContent and showLoadFailed. Results from the reply and compose screens
 * return through onActivityResult, where a blocked user's conversations are removed and a sent
 * message triggers a refresh.
 */
package com.solvilix.biz.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.api.service.ShortMessageService;
import com.solvilix.biz.common.cview.LoadMoreScrollListener;
import com.solvilix.biz.common.model.Message;
import com.solvilix.biz.common.model.ShortMessagePage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShortMessageFragment extends BizBase implements
        View.OnClickListener,
        AdapterView.OnItemClickListener, MessageListAdapter.OnItemDeleteListener {

    /**
     * REQUEST_CODE_REPLY and REQUEST_CODE_NEW_MESSAGE identify which screen returned.
     * RESULT_USER_BLOCKED is compared against the reply screen's result code.
     */
    private static final int REQUEST_CODE_REPLY = 17;
    private static final int RESULT_USER_BLOCKED = 18;
    private static final int REQUEST_CODE_NEW_MESSAGE = 0x22;

    private ListViewCompat listView;
    private View blankView;
    private MessageListAdapter adapter;
    private LoadMoreScrollListener scrollListener;
    private View loadMoreFooter;
    private ProgressBar progressBar;

    /**
     * Source of the rows: the adapter receives its contents on each updateList, and onDelete
     * positions index into this list.
     */
    private List<Message> messages = new ArrayList<Message>();
    /**
     * Next page to request, starting at 1. It is incremented after each successful loadNextPage
     * and set to 2 by refresh, which has just loaded page 1.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.biz_fragment_short_message,
                container, false);

        blankView = view.findViewById(R.id.short_message_blank);
        View addBtn = view.findViewById(R.id.short_message);
        addBtn.setOnClickListener(this);
        // Inflated once and reused, so the add and remove helpers always act on this same view.
        loadMoreFooter = inflater.inflate(R.layout.biz_common_item_load_more, null);
        // The footer is shown while a page loads and removed when the listener reports completion
        // or failure.
        scrollListener = new LoadMoreScrollListener() {
            @Override
            protected void onLoadMore() {
                addLoadMoreFooter();
                loadNextPage();
            }

            @Override
            protected void onLoadComplete() {
                removeLoadMoreFooter();
            }

            @Override
            protected void onLoadFailed() {
                removeLoadMoreFooter();
            }
        };

        adapter = new MessageListAdapter(getActivity(), this);
        listView = (ListViewCompat) view.findViewById(R.id.short_message_list);
        // The footer is added before setAdapter because older Android versions accept
        // addFooterView only before an adapter is set.
        listView.addFooterView(loadMoreFooter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(scrollListener);
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is requested once the list and adapter exist.
        loadNextPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.biz_actionbar_message, menu);
        RelativeLayout progressBarLayout = (RelativeLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.biz_actionbar_loading_item, null);
        // The loading item's action view holds the progress bar; hideProgress keeps it hidden
        // until refresh shows it.
        MenuItemCompat.setActionView(menu.findItem(R.id.loading), progressBarLayout);
        progressBar = (ProgressBar) progressBarLayout.findViewById(R.id.progress);
        hideProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.write_message) {
            Intent intent = ShortMessageNewActivity.createIntent(getActivity());
            startActivityForResult(intent, REQUEST_CODE_NEW_MESSAGE);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests currentPage and appends its messages. Example: a first page with no messages calls
     * showEmpty, still advances currentPage to 2, and updateList shows the blank view. Errors mark
     * the listener as failed and then go to handleException or a toast.
     */
    private void loadNextPage() {
        ShortMessageService.getInstance(getActivity())
                .fetchShortMessages(currentPage)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<ShortMessagePage>() {
                    @Override
                    public void onSuccess(ShortMessagePage data) {
                        onPageLoaded(data);
                    }

                    public void onPageLoaded(ShortMessagePage data) {
                        if (data.messages.isEmpty()) {
                            showEmpty();
                        } else {
                            showContent();
                        }

                        // The page counter advances even for an empty page, so the next load asks
                        // for the following page number.
                        currentPage++;
                        messages.addAll(data.messages);
                        updateList();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        showLoadFailed();
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });
    }

    /**
     * Reloads from page 1 after a message is composed, replacing every loaded conversation and
     * resetting paging. The action bar progress bar stays visible until the request succeeds or
     * fails.
     */
    private void refresh() {
        showProgress();
        ShortMessageService.getInstance(getActivity())
                .fetchShortMessages(1)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<ShortMessagePage>() {
                    @Override
                    public void onSuccess(ShortMessagePage data) {
                        onRefreshed(data);
                    }

                    // Clears and refills messages rather than appending, so conversations from
                    // later pages disappear until they are scrolled to again.
                    public void onRefreshed(ShortMessagePage data) {
                        hideProgress();
                        showLoadFailed();
                        showContent();
                        currentPage = 2;
                        messages.clear();
                        messages.addAll(data.messages);
                        updateList();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        hideProgress();
                        if (!handleException(error)) {
                            toast(error.getMessage());
                        }
                    }
                });

    }

    /**
     * The adapter gets the list only when it is non-empty; when it is empty the list view is
     * hidden and the adapter keeps its previous rows behind it. The slide-remove listener is set
     * again on each non-empty update.
     */
    private void updateList() {
        if (!messages.isEmpty()) {
            adapter.setMessages(messages);
            listView.setSlideViewRemoveListener(adapter);
            listView.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            blankView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the footer gives a position the adapter has no message for, so getMessage
        // returns null and the tap is ignored.
        Message message = adapter.getMessage(position);
        if (message != null) {
            // Clears isNew on every loaded entry with this id and resets the adapter, so the
            // author colour changes at once, before markAsRead reaches the server.
            for (Message item : messages) {
                if (item.id == message.id) {
                    item.isNew = false;
                }
            }
            markAsRead(message.id);
            adapter.setMessages(messages);
            Intent intent = ShortMessageReplyActivity.createIntent(
                    getActivity(), message.subject, message.id, message.participant.username,
                    message.participant.id);
            // The reply screen can return RESULT_USER_BLOCKED, which onActivityResult handles.
            startActivityForResult(intent, REQUEST_CODE_REPLY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REPLY
                && resultCode == RESULT_USER_BLOCKED) {
            // The blocked participant's id arrives as report_userid, defaulting to -1 when absent.
            // Every conversation with that participant is removed through the iterator, which
            // avoids a ConcurrentModificationException during the loop.
            long reportUserId = data.getLongExtra("report_userid", -1);
            if (messages != null) {
                for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                    if (it.next().participant.id == reportUserId) {
                        it.remove();
                    }
                }
                updateList();
            }
        } else if (requestCode == REQUEST_CODE_NEW_MESSAGE && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    /**
     * Reports the message as read; the empty SBRespHandler leaves the outcome to its default
     * handling.
     */
    private void markAsRead(long messageId) {
        ShortMessageService.getInstance(getActivity())
                .readShortMessage(messageId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new SBRespHandler<JsonElement>() {});
    }

    /**
     * The add button in the fragment's layout opens the compose screen, just like the
     * write_message menu item.
     */
    @Override
    public void onClick(View view) {
        Intent intent = ShortMessageNewActivity.createIntent(getActivity());
        startActivityForResult(intent, REQUEST_CODE_NEW_MESSAGE);
    }

    /**
     * Removes the conversation locally and refreshes the list before the delete request is sent;
     * the subscriber reacts only to success, with a toast.
     */
    @Override
    public void onDelete(final int position) {
        // Swipe positions are checked against messages, which updateList has copied into the
        // adapter, so both hold the same rows.
        if (position < 0 || position >= messages.size()) {
            return;
        }
        Message message = messages.get(position);
        messages.remove(position);
        updateList();

        logDebug("delete short message: " + position + "-" + messages.size());
        ShortMessageService.getInstance(getActivity())
                .deleteShortMessage(message.id)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        onDeleted(data);
                    }

                    public void onDeleted(JsonElement data) {
                        toast("删除成功！");
                    }
                });
    }

    private void removeLoadMoreFooter() {
        // Both footer helpers check the footer count, so repeated load callbacks never add the
        // footer twice or try to remove it when it is absent.
        if (listView.getFooterViewsCount() > 0 && loadMoreFooter != null) {
            listView.removeFooterView(loadMoreFooter);
        }
    }

    private void addLoadMoreFooter() {
        if (listView.getFooterViewsCount() < 1 && loadMoreFooter != null) {
            listView.addFooterView(loadMoreFooter);
        }
    }

    /**
     * These helpers forward to the scroll listener only when it has been created in onCreateView.
     */
    private void showEmpty() {
        if (scrollListener != null) {
            scrollListener.showEmpty();
        }
    }

    private void showContent() {
        if (scrollListener != null) {
            scrollListener.showContent();
        }
    }

    private void showLoadFailed() {
        if (scrollListener != null) {
            scrollListener.showLoadFailed();
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
