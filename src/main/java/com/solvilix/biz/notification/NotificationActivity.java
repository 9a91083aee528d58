/*
 * Shows the user's notifications fetched from NotificationService and opens the matching screen
 * when one is tapped. The list reloads on every onStart and again when the indicator reports a
 * retry after a failure. A tap looks up a handler in the handlers map by the notification's event
 * string and falls back to a web page at the redirect URL. Some handlers post a TextEvent, and
 * once the activity has registered with the event bus after a successful load, onEventMainThread
 * asks the server to clear the matching notification. Network calls run on the io scheduler,
 * deliver on the main thread and are dropped when the activity is destroyed.
 */
package com.solvilix.biz.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.base.http.HttpUrlBuilder;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.badge.ReceiveBadgeActivity;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.NotificationService;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.model.GroupNotify;
import com.solvilix.biz.common.model.MessageNotify;
import com.solvilix.biz.common.model.Notification;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.feedback.FeedbackActivity;
import com.solvilix.biz.forum.activity.ForumActivity;
import com.solvilix.biz.group.GroupNavigator;
import com.solvilix.biz.message.MessageActivity;
import com.solvilix.biz.misc.event.TextEvent;
import com.solvilix.biz.web.SolvilixWebPageActivity;
import com.solvilix.router.Router;
import com.solvilix.router.checkin.CheckinLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NotificationActivity extends SnapshotFeedbackActivity {

    /**
     * Shared by the click listener, the load callback and onEventMainThread. It is refilled in
     * place on each successful load and never reassigned, so the object handed to the adapter in
     * setData stays the same list.
     */
    private List<Notification> notifications = new ArrayList<Notification>();

    /**
     * Switches among loading, content and failure states. The show helpers check it for null
     * before every use.
     */
    private IndicatorWrapper indicator;
    private NotificationAdapter adapter;
    private ListView listView;
    private LinearLayout emptyView;

    // Handlers keyed by notification event; events without one open their redirect URL
    private Map<String, NotificationHandler> handlers = new HashMap<String, NotificationHandler>();
    /**
     * Fallback for any event without its own entry. It first posts the event text so
     * onEventMainThread can clear the matching notification, then opens the redirect URL.
     */
    private NotificationHandler defaultHandler = new NotificationHandler() {

        @Override
        public void handle(Notification notification) {
            EventBusHelper.post(new TextEvent(notification.notification.event));
            Intent intent = SolvilixWebPageActivity.createIntent(getApplicationContext(),
                    notification.notification.redirectUrl);
            startActivity(intent);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_notification);

        indicator = (IndicatorWrapper) findViewById(R.id.indicator);
        // A retry from the failure state simply runs the whole load again.
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadNotifications();
            }
        });

        emptyView = (LinearLayout) findViewById(R.id.container_no_notification);
        adapter = new NotificationAdapter(this);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores any position outside the current list, so the get call below cannot
                // throw.
                if (i < 0 || i >= notifications.size()) {
                    return;
                }

                Notification notification = notifications.get(i);
                // Lookup is an exact string match, so an event with no registered key goes to
                // defaultHandler.
                NotificationHandler handler = handlers.get(notification.notification.event);
                if (handler != null) {
                    handler.handle(notification);
                } else {
                    defaultHandler.handle(notification);
                }
            }
        });

        // Handlers are filled here, before onStart starts the first load, so the map is complete
        // before any row can be tapped.
        initHandlers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate refreshes the list each time the screen comes
        // back to the foreground, for example after a handler's target screen is closed.
        loadNotifications();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Registration happens only after a successful load in showNotifications, so it may never have
        // taken place.
        if(EventBusHelper.isRegistered(this)) {
            EventBusHelper.unregister(this);
        }
    }

    private void loadNotifications() {
        // Loading is shown first. Success switches to content and failure to the failure view,
        // whose retry calls this method again.
        showLoadingIndicator();
        NotificationService.getInstance(this).
                getNotifications()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler() {

                    @Override
                    public void onSuccess(Object json) {
                        // The cast is unchecked, so the element type is not verified here.
                        handleNotifications((List<Notification>) json);
                    }

                    private void handleNotifications(List<Notification> nofications) {
                        // Clear then addAll replaces the contents without creating a new list
                        // object.
                        NotificationActivity.this.notifications.clear();
                        NotificationActivity.this.notifications.addAll(nofications);
                        showNotifications();
                        showContent();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        showError();
                    }
                });
    }

    private void showNotifications() {
        // With an empty result the adapter is not given the list, so it keeps its previous data
        // while hidden behind the placeholder.
        if (notifications.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            adapter.setData(notifications);
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // This runs after every successful load, so the check keeps the activity registered only
        // once. Registering only here means TextEvents posted before the first successful load are
        // not received.
        if (!EventBusHelper.isRegistered(this)) {
            EventBusHelper.register(this);
        }
    }

    /**
     * Keys are event strings from the server. Only the month calendar and subscribe-message
     * handlers post a TextEvent, so the other types here never trigger a server-side clear from
     * this screen.
     */
    private void initHandlers() {
        handlers.put("badger.deferredaward", new NotificationHandler() {

            @Override
            public void handle(Notification notification) {
                Intent intent = ReceiveBadgeActivity.createIntent(NotificationActivity.this);
                startActivity(intent);
            }
        });

        handlers.put("team.notification.team_badge", new NotificationHandler() {

            @Override
            public void handle(Notification notification) {
                GroupNotify info = new GroupNotify();
                info.setHasGroupBadgeNotify(true);
                GroupNavigator.openNotify(NotificationActivity.this, info);
            }
        });

        handlers.put("forum.mentions", new NotificationHandler() {

            @Override
            public void handle(Notification notification) {
                Intent intent = ForumActivity.createIntent(getApplicationContext());
                startActivity(intent);
            }
        });

        handlers.put("team.notification.new_thread", new NotificationHandler() {

            @Override
            public void handle(Notification notification) {
                GroupNotify info = new GroupNotify();
                info.setHasNewTopic(true);
                GroupNavigator.openNotify(NotificationActivity.this, info);
            }
        });

        // This key is separate from the team_badge and new_thread keys above. Matching is exact
        // and not by prefix, and each key opens the group screen with a different flag.
        handlers.put("team.notification", new NotificationHandler() {

            @Override
            public void handle(Notification notification) {
                GroupNotify info = new GroupNotify();
                info.setHasBroadcast(true);
                GroupNavigator.openNotify(NotificationActivity.this, info);
            }
        });

        handlers.put("checkin.month_calendar", new NotificationHandler() {

            @Override
            public void handle(Notification notification) {
                // Posting before launching lets onEventMainThread start the clean request while
                // this activity is still registered.
                EventBusHelper.post(new TextEvent("checkin.month_calendar"));
                Router.getLauncher(CheckinLauncher.class).startCheckinCalendarActivity(NotificationActivity.this);
            }
        });

        handlers.put("checkin.makeup", new NotificationHandler() {

            @Override
            public void handle(Notification notification) {
                // This handler posts no TextEvent, so opening the make-up list does not clear the
                // notification.
                Router.getLauncher(CheckinLauncher.class).startCheckinMakeUpListActivity(NotificationActivity.this);
            }
        });

        handlers.put("message.receive_message", new NotificationHandler() {

            @Override
            public void handle(Notification notification) {
                MessageNotify notify = new MessageNotify();
                notify.setHasUserSms(true);
                startActivity(MessageActivity.createIntent(getApplicationContext(), notify));
            }
        });

        handlers.put("broadcast.broadcast", new NotificationHandler() {

            @Override
            public void handle(Notification notification) {
                MessageNotify notify = new MessageNotify();
                notify.setHasSysSms(true);
                startActivity(MessageActivity.createIntent(getApplicationContext(), notify));

            }
        });

        handlers.put("feedback.replied", new NotificationHandler() {

            @Override
            public void handle(Notification notification) {
                // This key and new_feedback.reply_user open the same feedback screen with the same
                // true flag.
                startActivity(FeedbackActivity.createIntent(getApplicationContext(), true));
            }
        });

        handlers.put("new_feedback.reply_user", new NotificationHandler() {

            @Override
            public void handle(Notification notification) {
                startActivity(FeedbackActivity.createIntent(getApplicationContext(), true));
            }
        });

        handlers.put("event.subscribe_message", new NotificationHandler() {

            @Override
            public void handle(Notification notification) {
                EventBusHelper.post(new TextEvent("event.subscribe_message"));
                String url = "https://www.wordsite.example/soup/mobile/campaigns";
                // The fixed address goes through getAbsoluteUrl before it is opened in the web
                // page.
                url = HttpUrlBuilder.getAbsoluteUrl(url);
                Intent intent = SolvilixWebPageActivity.createIntent(getApplicationContext(), url);
                startActivity(intent);
            }
        });
    }

    /**
     * Replaces any handler already stored for the key. Called after onCreate, it can override a
     * built-in handler; a handler put in before initHandlers runs would be overwritten for the
     * same key.
     */
    public void registerHandler(String notificationType, NotificationHandler handler) {
        handlers.put(notificationType, handler);
    }

    // Clears the first notification matching the event on the server; closes the screen if it was the last one
    public void onEventMainThread(final TextEvent textEvent) {
        // The break after the request means only the first notification with a matching event is
        // cleared. For example, with two forum.mentions items, one clean call is made, for the
        // earlier item.
        for (Notification notify : notifications) {
            if (StringUtils.equals(notify.notification.event, textEvent.getText())) {
                NotificationService.getInstance(this)
                        .cleanNotification(notify.id)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                        .subscribe(new SBRespHandler() {
                            @Override
                            public void onSuccess(Object json) {
                                handleCleanResult((JsonElement) json);
                            }

                            private void handleCleanResult(JsonElement json) {
                                // Skips the close check if the activity is already finishing, for
                                // example because another clean result already finished it.
                                if (isFinishing()) {
                                    return;
                                }
                                // The clean call does not remove the item from this list, so the
                                // count is the size from the last load. With one loaded item the
                                // screen closes; with three it stays open until the next reload in
                                // onStart.
                                if (notifications.size() <= 1) {
                                    finish();
                                }
                            }
                        });
                break;
            }
        }
    }

    /**
     * The loading, content and failure helpers each forward to the indicator only once it has been
     * assigned.
     */
    private void showLoadingIndicator() {
        if (indicator != null) {
            indicator.showLoading();
        }
    }

    private void showContent() {
        if (indicator != null) {
            indicator.showContent();
        }
    }

    private void showError() {
        if (indicator != null) {
            indicator.showFailure();
        }
    }

}
