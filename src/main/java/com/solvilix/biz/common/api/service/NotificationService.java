/*
 * Exposes NotificationApi's notification list, clearing and subscription endpoints as
 * rx.Observables. Each request method makes one api call and flatMaps the SBResponse through
 * BaseService.handleResponse, using a raw Func1 cast and a typed parseResponse helper.
 * updateSubscribedNotification differs in that it builds a request map first. A lazily created
 * instance, made on the first getInstance call, holds the NotificationApi.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.NotificationApi;
import com.solvilix.biz.common.model.Notification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：消息服务
 */
public class NotificationService extends BaseService {
    /**
     * Set on the first getInstance call; the Context of later calls is not used.
     */
    private static NotificationService instance;
    private NotificationApi api;

    public static NotificationService getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationService(SBClient.getInstance(context).getClient().create(NotificationApi.class));
        }
        return instance;
    }

    public NotificationService(NotificationApi api) {
        this.api = api;
    }

    /**
     * 获取通知列表
     */
    public rx.Observable<List<Notification>> getNotifications() {
        // Takes no paging arguments; the result is one List of Notification.
        return api.fetchNotifications().flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<List<Notification>> parseResponse(SBResponse<List<Notification>> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 清除某种类型的通知
     */
    public rx.Observable<JsonElement> cleanNotification(String type) {
        // type is passed unchanged; the result stays a raw JsonElement.
        return api.cleanNotification(type).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<JsonElement> parseResponse(SBResponse<JsonElement> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 获取已订阅的通知列表
     */
    public rx.Observable<List<Notification>> getSubscribedNotifications() {
        // Returns the same List<Notification> type as getNotifications, but from the subscribed
        // list endpoint.
        return api.fetchSubscribedNotifications().flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<List<Notification>> parseResponse(SBResponse<List<Notification>> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 更新订阅状态
     *
     * @param subscribed 订阅状态
     */
    public rx.Observable<JsonElement> updateSubscribedNotification(String notificationId, boolean subscribed) {
        // A new map is built per call with exactly two keys, notification_id and subscribed, and
        // subscribed is autoboxed to Boolean. Example: ("42", true) sends notification_id "42" and
        // subscribed true.
        Map<String, Object> data = new HashMap<>();
        data.put("notification_id", notificationId);
        data.put("subscribed", subscribed);
        return api.updateSubscribedNotification(data).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<JsonElement> parseResponse(SBResponse<JsonElement> response) {
                return handleResponse(response);
            }
        });
    }
}
