package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.solvilix.api.checkin.CheckinApi;
import com.solvilix.api.checkin.model.ReminderOptions;
import com.solvilix.base.http.SBClient;
import com.solvilix.http.HttpClient;

import rx.Observable;

/**
 * The user's voice check-in reminder on the server (CheckinApi's voice_remind endpoints): its
 * time, and setting or turning it off.
 */
public class ReminderApiService extends BaseService {

    private static ReminderApiService instance;
    private static String instanceBaseUrl;

    private final CheckinApi api;

    /** One per API base URL, as the debug screen may point the app at another server. */
    public static synchronized ReminderApiService getInstance(Context context) {
        String baseUrl = HttpClient.getBaseUrl(context);
        if (instance == null || !baseUrl.equals(instanceBaseUrl)) {
            instance = new ReminderApiService(SBClient.getInstance(context).getClient().create(CheckinApi.class));
            instanceBaseUrl = baseUrl;
        }
        return instance;
    }

    public ReminderApiService(CheckinApi api) {
        this.api = api;
    }

    public Observable<ReminderOptions> fetchReminderOptions() {
        return unwrapResponse(api.fetchReminderOption());
    }

    /** hour and minute as two digits ("07", "30"); a disabled reminder keeps no time. */
    public Observable<ReminderOptions> updateReminderOptions(boolean disabled, String hour, String minute) {
        return unwrapResponse(api.updateReminderOption(disabled ? 1 : 0, hour, minute));
    }
}
