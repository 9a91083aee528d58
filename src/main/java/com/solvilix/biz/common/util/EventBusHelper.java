/*
 * Static pass-throughs to EventBus.getDefault(), so every caller shares the one default bus; a
 * subscriber must be registered before a post to receive it.
 */
package com.solvilix.biz.common.util;

import de.greenrobot.event.EventBus;

/**
 * The app's one event bus (EventBus 2, subscribers use onEvent* methods).
 */
public class EventBusHelper {

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void postSticky(Object event) {
        // The bus keeps the last sticky event of each type and hands it to subscribers that
        // register later.
        EventBus.getDefault().postSticky(event);
    }

    public static void cancelEventDelivery(Object event) {
        EventBus.getDefault().cancelEventDelivery(event);
    }
}
