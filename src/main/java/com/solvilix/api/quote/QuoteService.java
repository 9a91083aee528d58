/*
 * Serves the daily quote and the full quote list as observables from one lazily created shared
 * instance. The QuoteApi is built from the SBClient's client on the first getInstance call. Both
 * methods flatMap each SBResponse through the inherited fromResponse, so subscribers get Quote
 * values directly.
 */
package com.solvilix.api.quote;

import android.content.Context;

import com.solvilix.api.BaseApiService;
import com.solvilix.api.quote.model.Quote;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.QuoteApi;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * 每日一言相关的服务
 */
public class QuoteService extends BaseApiService {

    private static QuoteService instance;

    public synchronized static QuoteService getInstance(Context context) {
        if (instance == null) {
            QuoteApi api = SBClient.getInstance(context).getClient().create(QuoteApi.class);
            instance = new QuoteService(api);
        }
        return instance;
    }

    private QuoteApi api;

    private QuoteService(QuoteApi api) {
        this.api = api;
    }

    /**
     * The date string is forwarded to the api unchanged; its format is not checked here.
     */
    public Observable<Quote> getDailyQuote(String date) {
        return api.fetchDailyQuote(date).flatMap(new Func1<SBResponse<Quote>, Observable<Quote>>() {
            @Override
            public Observable<Quote> call(SBResponse<Quote> response) {
                return fromResponse(response);
            }
        });
    }

    /**
     * Takes no filter and returns a List of Quote through the same unwrap path.
     */
    public Observable<List<Quote>> getQuoteList() {
        return api.fetchQuoteList().flatMap(new Func1<SBResponse<List<Quote>>, Observable<List<Quote>>>() {
            @Override
            public Observable<List<Quote>> call(SBResponse<List<Quote>> response) {
                return fromResponse(response);
            }
        });
    }
}
