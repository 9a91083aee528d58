package com.solvilix.biz.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.Applet;
import com.solvilix.biz.common.model.BdcSetting;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Settings kept on the server: an applet's disable flag, and whether word cards show the Chinese
 * definition.
 */
public interface SettingsApi {

    @PUT("api/v1/market/userapplet/id/{applet_id}/")
    Observable<SBResponse<Applet>> updateAppletState(@Path("applet_id") long appletId, @Body Map<String, Integer> value);

    @FormUrlEncoded
    @PUT("api/v1/bdc/setting/")
    Observable<SBResponse<BdcSetting>> updateDefinitionStatus(@Field("cn_definition_status") boolean enabled);
}
