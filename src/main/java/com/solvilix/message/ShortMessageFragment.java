/*
 * Shows the user's short-message inbox in a sliding list, switching between that list and a blank
 * placeholder. On each start it first requests the notification list to find the id of the
 * "message.receive_message" notification. It then loads the messages whether or not that request
 * worked, and after a successful load asks the client to ignore that notification. mNotificationId
 * and mShortMessage are shared across these callbacks and the adapter callback; the id stays -1
 * until found and goes back to -1 once ignored. Tapping a row marks it read and opens the reply
 * screen, and removing a row deletes it locally first and restores it on some failures.
 */
package com.solvilix.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.app.BaseFragment;
import com.solvilix.community.activity.NewSMSActivity;
import com.solvilix.common.activity.ShortMessageReplyActivity;
import com.solvilix.http.APIClient;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.Notification;
import com.solvilix.model.ShortMessage;
import com.solvilix.slideview.ListViewCompat;
import com.solvilix.widget.IndicatorWrapper;

import java.util.List;

/**
 * Acts as its own click listener for the new-message container, item listener for the list, and
 * ShortMessageAdapter.Callback, so the adapter it creates can call deleteShortMessage.
 */
public class ShortMessageFragment extends BaseFragment<APIClient> implements View.OnClickListener, AdapterView.OnItemClickListener, ShortMessageAdapter.Callback {
    private ListViewCompat mShortMessageListView;
    private ShortMessageAdapter mShortMessageAdapter;
    private View mShortMessageNotBlankView;
    private View mShortMessageBlankView;

    private IndicatorWrapper mIndicatorWrapper;

    /**
     * -1 means no receive-message notification is pending; fetchNotification sets it and
     * ignoreNotification resets it after the server accepts.
     */
    private long mNotificationId = -1;
    /**
     * Last loaded inbox; null until the first successful load, which is why deleteShortMessage and
     * onItemClick check it before indexing.
     */
    private ShortMessage mShortMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_short_message, container, false);
        mIndicatorWrapper = (IndicatorWrapper) rootView.findViewById(R.id.indicator_wrapper);

        // Neither the blank nor the non-blank view gets its visibility set here; fetchShortMessage
        // sets both once a response arrives.
        mShortMessageBlankView = rootView.findViewById(R.id.short_message_blank);
        LinearLayout newMessageContainer = (LinearLayout)rootView.findViewById(R.id.short_message);
        // The whole new-message container, not a single button, routes to onClick and the compose
        // screen.
        newMessageContainer.setOnClickListener(this);

        mShortMessageNotBlankView = rootView.findViewById(R.id.short_message_not_blank);
        mShortMessageListView = (ListViewCompat) rootView.findViewById(R.id.short_message_list);
        mShortMessageListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to this fragment reloads both the notifications and
        // the messages.
        fetchNotification();
    }

    private void fetchNotification() {
        // Skips the whole chain when not attached, because the client is reached through the
        // hosting activity.
        if (!isAttached()) {
            return;
        }

        // The indicator shown here stays up across both requests and is hidden only in
        // fetchShortMessage's callbacks.
        showIndicator();
        getBaseActivity().getClient().notification(null,
                new ModelResponseHandler<Notification>(Notification.class) {
                @Override
                public void onSuccess(int statusCode, List<Notification> notificationList) {
                    // Takes the first notification named message.receive_message; if none matches,
                    // mNotificationId keeps its previous value, which is -1 on a fresh fragment.
                    if (notificationList != null && notificationList.size() > 0) {
                        for (Notification notification : notificationList) {
                            if ("message.receive_message".equals(notification.notificationName)) {
                                mNotificationId = notification.id;
                                break;
                            }
                        }
                    }

                    // Messages load only after the id lookup, so ignoreNotification in the message
                    // callback sees the id just found.
                    fetchShortMessage();
                }

                @Override
                public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                    // still load the short messages
                    fetchShortMessage();
                }
            });
    }

    private void fetchShortMessage() {
        if (!isAttached()) {
            return;
        }

        getBaseActivity().getClient().shortMessage(getActivity(),
                new ModelResponseHandler<ShortMessage>(ShortMessage.class) {
                @Override
                public void onSuccess(int statusCode, ShortMessage shortMessage) {
                    mShortMessage = shortMessage;
                    // With at least one message, a new adapter wraps the same list object held in
                    // mShortMessage, so later removals from that list are what setData shows.
                    if (mShortMessage.messages.size() > 0) {
                        mShortMessageAdapter = new ShortMessageAdapter(getActivity(), mShortMessage.messages, ShortMessageFragment.this);
                        mShortMessageListView.setAdapter(mShortMessageAdapter);
                        // The adapter is also the list's slide-removal listener.
                        mShortMessageListView.setSlideViewRemoveListener(mShortMessageAdapter);

                        mShortMessageNotBlankView.setVisibility(View.VISIBLE);
                        // INVISIBLE rather than GONE keeps the hidden view's layout space.
                        mShortMessageBlankView.setVisibility(View.INVISIBLE);
                    } else {
                        mShortMessageNotBlankView.setVisibility(View.INVISIBLE);
                        mShortMessageBlankView.setVisibility(View.VISIBLE);
                    }

                    // Runs after every successful load; it returns at once when no id was found.
                    ignoreNotification();

                    hideIndicator();
                }

                @Override
                public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                    hideIndicator();

                    // An error taken by the common handler shows no extra toast; any other error
                    // shows the exception message.
                    if (!handleCommonException(e)) {
                        showToast(e.getMessage());
                    }
                }
            });
    }

    private void ignoreNotification() {
        if (mNotificationId == -1 || isDetached()) {
            return;
        }

        // Uses the fragment's mClient directly, unlike the fetch methods, which go through the
        // hosting activity.
        mClient.ignoreNotification(getActivity(), mNotificationId,
                new DataResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JsonElement element) {
                        // Resetting the id stops a later reload from sending the same ignore
                        // request again.
                        mNotificationId = -1;
                    }

                    @Override
                    public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                        // do nothing
                    }
                });
    }

    private void readTheShortMessage(long shortMessageId) {
        if (isDetached()) {
            return;
        }

        // The response is not used; onItemClick opens the reply screen without waiting for this
        // request.
        mClient.readShortMessage(getActivity(), shortMessageId,
                new DataResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JsonElement element) {

                    }

                    @Override
                    public void onFailure(ModelResponseException e, JsonElement errorResponse) {

                    }
                });
    }

    @Override
    public void deleteShortMessage(int position) {
        // Rejects a missing inbox, an empty list, or a position outside 0..size-1; with 3
        // messages, positions 0 to 2 pass and 3 returns at once.
        if (mShortMessage == null || mShortMessage.messages == null || mShortMessage.messages.size() <= 0 || position < 0 || position >= mShortMessage.messages.size()) {
            return;
        }

        // Keeps the removed message so a failed delete can put it back at the same index.
        final ShortMessage.Message message = mShortMessage.messages.get(position);
        // Removes the message before the server answers, so the row disappears immediately.
        mShortMessage.messages.remove(position);
        mShortMessageAdapter.setData(mShortMessage.messages);
        d("delete short message: " + position);

        mClient.deleteShortMessage(getActivity(), message.id,
                new DataResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JsonElement element) {
                        showToast("删除成功！");
                        // The blank placeholder appears only when the last message is gone and the
                        // server has confirmed the delete.
                        if (mShortMessage.messages.size() <= 0) {
                            mShortMessageNotBlankView.setVisibility(View.INVISIBLE);
                            mShortMessageBlankView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                        if (!handleCommonException(e)) {
                            showToast(e.getMessage());
                            // Re-inserts at the original index: deleting index 1 of [a, b, c]
                            // leaves [a, c], and this restores [a, b, c].
                            mShortMessage.messages.add(position, message);
                            mShortMessageAdapter.setData(mShortMessage.messages);
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checks the position against the current messages list before asking the adapter for the
        // item.
        if (mShortMessage == null || position < 0 || position >= mShortMessage.messages.size()) {
            return;
        }

        ShortMessage.Message message = mShortMessageAdapter.getItem(position);
        readTheShortMessage(message.id);

        // The reply screen gets the message id and the participant's username.
        startActivity(ShortMessageReplyActivity.createIntent(getActivity(),
                message.id, message.participant.username));
    }

    @Override
    public void onClick(View v) {
        if (!isAttached()) {
            return;
        }

        startActivity(new Intent(getActivity(), NewSMSActivity.class));
    }

    public void showIndicator() {
        // Both indicator helpers forward to the wrapper found in onCreateView, so they must not
        // run before the view exists.
        mIndicatorWrapper.showIndicator();
    }

    public void hideIndicator() {
        mIndicatorWrapper.hideIndicator();
    }
}
