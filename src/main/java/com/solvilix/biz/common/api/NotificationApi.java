/*
 * Retrofit endpoints for user notifications and notification settings; the notification list and
 * the subscribed settings both decode into Notification lists.
 */
package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.Notification;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface NotificationApi {
    @GET("api/v2/notification/usernotifications/")
    Observable<SBResponse<List<Notification>>> fetchNotifications();

    /**
     * Clears one notification by its string id with a bodyless POST.
     */
    @POST("api/v2/notification/usernotifications/{id}/clear/")
    Observable<SBResponse<JsonElement>> cleanNotification(@Path("id") String id);

    @GET("api/v2/notification/settings/")
    Observable<SBResponse<List<Notification>>> fetchSubscribedNotifications();

    /**
     * The map becomes the JSON body of the PUT, so callers pick which settings keys to send.
     */
    @PUT("api/v2/notification/settings/")
    Observable<SBResponse<JsonElement>> updateSubscribedNotification(@Body Map<String, Object> map);
}
