package com.solvilix.biz.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.api.quote.model.Quote;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

/**
 * API声明
 */

public interface QuoteApi {

  /**
   * 获取「每日一句」
   *
   * @return Observable 对象
   */
  @GET("/api/v2/quote/quotes/{today}/") Observable<SBResponse<Quote>> fetchDailyQuote(
      @Path("today") String todayStr);

  /**
   * 获取单条励志语句
   */
  @GET("api/v1/quote/") Observable<SBResponse<Quote>> fetchQuote();

  /**
   * 批量获取「每日一句」
   */
  @GET("api/v2/quote/quotes/batch/") Observable<SBResponse<List<Quote>>> fetchQuoteList();
}
