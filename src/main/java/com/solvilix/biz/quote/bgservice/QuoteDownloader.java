/*
 * Downloads daily quotes and their images into DailyQuoteCache. fetchDailyQuotes requests the
 * quote list, keeps the quotes whose cached record is missing or stale, and hands them to
 * cacheQuotes, which starts one image chain per quote and merges them. Each chain tries the
 * quote's image URLs one at a time and stops at the first one saveQuote stores, so a quote ends
 * with one cached image or none. Expired folders are pruned on every fetch.
 */
package com.solvilix.biz.quote.bgservice;

import android.content.Context;

import com.solvilix.api.quote.QuoteService;
import com.solvilix.api.quote.model.Quote;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.biz.common.api.service.FileDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.functions.Func1;

public class QuoteDownloader {

    /**
     * Held for the whole asynchronous chain; it serves both the storage paths and the service
     * singletons.
     */
    private Context context;

    public QuoteDownloader(Context context) {
        this.context = context;
    }

    public void fetchDailyQuotes() {
        // The list is flattened so each quote can be checked against the cache, then regathered
        // with toList, which emits once after the source completes, so cacheQuotes receives a
        // single batch.
        QuoteService
            .getInstance(context)
            .getQuoteList()
            .flatMap(new Func1<List<Quote>, Observable<Quote>>() {
                @Override public Observable<Quote> call(List<Quote> quotes) {
                    return toQuoteObservable(quotes);
                }
                public Observable<Quote> toQuoteObservable(List<Quote> quotes) {
                    return Observable.from(quotes);
                }
            })
            .filter(new Func1<Quote, Boolean>() {
                @Override public Boolean call(Quote quote) {
                    return isNotCached(quote);
                }
                public Boolean isNotCached(Quote quote) {
                    return !isQuoteCached(context, quote);
                }
            })
            .toList()
            .subscribe(new SBRespHandler<List<Quote>>() {
                @Override public void onSuccess(List<Quote> response) {
                    onQuotesReady(response);
                }
                public void onQuotesReady(List<Quote> quotes) {
                    cacheQuotes(context, quotes);
                }
            });

        // Not chained to the download results, so pruning happens whether or not any download
        // succeeds.
        DailyQuoteCache.deleteExpiredQuotes(context);
    }

    private boolean isQuoteCached(Context context, Quote quote) {
        File quoteDir = DailyQuoteCache.getQuoteDir(context, quote.assignDate);
        if (quoteDir == null) {
            // No storage folder counts as cached, so the filter drops the quote rather than try to
            // save where saveQuote would return false.
            return true;
        }
        if (quoteDir.exists()) {
            // 检查缓存的数据文件是否是最新的
            return DailyQuoteCache.hasValidQuote(context, quote);
        } else {
            // No folder for that date means it was never saved or was pruned, so it must be
            // downloaded.
            return false;
        }
    }

    private void cacheQuotes(Context context, List<Quote> quotes) {
        List<Observable<Boolean>> cacheObservables = new ArrayList<>();
        // 缓存每日一句的图片
        for (Quote quote : quotes) {
            // Skips quotes with no storage folder so no download starts for them.
            if (DailyQuoteCache.getQuoteDir(context, quote.assignDate) == null) {
                continue;
            }
            cacheObservables.add(cacheQuoteImages(quote));
        }

        // 将所有Observable合并为一个Observable<List<Boolean>>
        Observable
            .merge(cacheObservables)
            .toList()
            .subscribe(new SBRespHandler<List<Boolean>>() {
                // merge subscribes to every chain at once, so different quotes download
                // concurrently; this runs after all complete, and since download errors become
                // false inside each chain, one failure does not end the others.
                @Override public void onSuccess(List<Boolean> response) {
                    onCacheResults(response);
                }
                public void onCacheResults(List<Boolean> cacheResults) {
                    //cacheResults没用
                }
            });
    }

    // return true if success
    private Observable<Boolean> cacheQuoteImages(final Quote quote) {
        // Serves both as the per-download error result and as the chain's default when no image
        // was stored.
        final Boolean FAIL = false;
        // Trace with URLs A and B: A fails and onErrorReturn emits false, which firstOrDefault
        // skips, so concatMap starts B; if B is saved it emits true and firstOrDefault
        // unsubscribes, leaving later URLs unfetched. With no URLs, or all failing, the chain
        // emits false.
        return Observable
            .just(quote)
            // 展开图片地址
            .flatMap(new Func1<Quote, Observable<String>>() {
                @Override public Observable<String> call(Quote quote) {
                    return toImageUrls(quote);
                }
                public Observable<String> toImageUrls(Quote quote) {
                    return Observable.from(quote.originImgUrls);
                }
            })
            // 下载图片
            .concatMap(new Func1<String, Observable<Boolean>>() {
                // concatMap starts the next URL only after the previous download finishes, keeping
                // attempts sequential so firstOrDefault can stop them early.
                @Override public Observable<Boolean> call(final String imageUrl) {
                    return downloadImage(imageUrl);
                }
                public Observable<Boolean> downloadImage(final String imageUrl) {
                    return FileDownloadService.getInstance(context).downloadFileOfType(imageUrl, "image/*")
                            .flatMap(new Func1<ResponseBody, Observable<Boolean>>() {
                                @Override public Observable<Boolean> call(ResponseBody body) {
                                    return saveImage(body);
                                }
                                public Observable<Boolean> saveImage(ResponseBody body) {
                                    // Each call clears the date folder first, so the folder keeps
                                    // only the image from the download that was stored.
                                    boolean success = DailyQuoteCache.saveQuote(context, quote, body.byteStream(), imageUrl);
                                    return Observable.just(success);
                                }
                            })
                            .onErrorReturn(new Func1<Throwable, Boolean>() {
                                // Turns any download or save error into false for this URL instead
                                // of ending the chain, so the next URL is still tried.
                                @Override public Boolean call(Throwable e) {
                                    return onDownloadError(e);
                                }
                                public Boolean onDownloadError(Throwable e) {
                                    return FAIL;
                                }
                            });
                }
            })
            // 任意一张下载成功,即为成功
            .firstOrDefault(FAIL, new Func1<Boolean, Boolean>() {
                // The predicate passes only true, so false results are skipped and the first true
                // ends the chain.
                @Override public Boolean call(Boolean result) {
                    return identity(result);
                }
                public Boolean identity(Boolean result) {
                    return result;
                }
            });
    }
}
