package com.solvilix.api.soup;

import com.solvilix.api.soup.model.Soup;
import com.solvilix.base.http.SBResponse;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 鸡汤相关接口
 */
public interface SoupApi {
    /**
     * 鸡汤获取今天的鸡汤语句
     */
    @GET("api/v2/soup/{type}/campaigns/today/")
    Observable<SBResponse<Soup>> fetchSoup(@Path("type") String type);
}
