/*
 * Drives the daily-quote pager. refresh loads the key "today", and the date of the quote that
 * comes back sets currentDate; from then on, page positions map to dates by counting days from the
 * quote start date. Each load checks an in-memory cache keyed by date before asking the data
 * source, and results are delivered on the main thread. The first successful load sizes the pager
 * and clears firstLoad; later results only rebind the page that shows their date. The page
 * callbacks need currentDate, so they work only after a "today" fetch has succeeded.
 */
package com.solvilix.biz.quote.presenter.impl;

import com.solvilix.api.quote.model.Quote;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.base.presenter.Releasable;
import com.solvilix.biz.common.mvp.BaseBizPresenter;
import com.solvilix.biz.common.mvp.MvpView;
import com.solvilix.biz.common.mvp.ToastUtils;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.quote.QuoteBaseActivity;
import com.solvilix.biz.quote.data.QuoteDataSource;
import com.solvilix.biz.quote.data.impl.QuoteDataSourceImpl;
import com.solvilix.biz.quote.presenter.QuotePresenter;
import com.solvilix.biz.quote.presenter.QuoteViewCallback;
import com.solvilix.biz.quote.view.QuoteView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class QuotePresenterImpl extends BaseBizPresenter implements QuotePresenter {

    private Date currentDate;
    /**
     * Stays true until the first quote arrives. It gates the loading spinner, the one-time pager
     * setup and the failure screen.
     */
    private boolean firstLoad = true;

    private QuoteView view;

    /**
     * Keyed by each quote's assignDate, plus the literal key "today" for the current day's quote.
     */
    private ConcurrentHashMap<String, Quote> quoteCache = new ConcurrentHashMap<>();

    /**
     * Parses the yyyy-MM-dd assignDate of today's quote into currentDate.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    protected Releasable createModel() {
        return createDataSource();
    }

    /**
     * Factory hook for the model; a subclass can return another QuoteDataSource.
     */
    protected QuoteDataSource createDataSource() {
        return new QuoteDataSourceImpl();
    }

    @Override
    protected void onCreate() {
        this.view = getView(QuoteView.class);
        this.view.setListener(new QuoteViewCallback() {
            @Override
            public void onPageChanged(int position) {
                // Page p maps to an offset of p - dayIndex + 1 days from currentDate. Example:
                // with currentDate 2016-10-10 the day index is 10, so position 9 gives offset 0
                // (2016-10-10), position 8 gives 2016-10-09, and position 0 gives 2016-10-01.
                int dayOffset = getDayIndex(currentDate);
                String date  = formatDate(position - dayOffset + 1);
                view.setCurrentDate(date);
                // The cached quote is null while that day is still loading. setQuote then hides
                // the share button, and the pending load later fills the page through updateQuote.
                view.setQuote(quoteCache.get(date));
                view.updateQuote(date, quoteCache.get(date));
            }

            @Override
            public void onControlsVisibilityChanged(boolean visible) {
                if (visible) {
                    view.showControls();
                } else {
                    view.hideControls();
                }
            }

            @Override
            public String getDateForPage(int position) {
                int dayOffset = getDayIndex(currentDate);
                String date  = formatDate(position - dayOffset + 1);
                // Also starts loading that day's quote, so the new page fills in when the quote
                // arrives; the date is returned at once so the page can be tagged with it.
                loadQuote(date);
                return date;
            }

            @Override
            public void onLockScreenSettingChanged(boolean enabled) {
                ((QuoteDataSource) getModel()).setLockScreenSetting(enabled);
                // After the switch value is stored, a QuoteBaseActivity instance is posted on the
                // event bus.
                EventBusHelper.post(new QuoteBaseActivity());
            }
        });
        this.view.setRetryListener(new MvpView.RetryListener() {
            @Override
            public void onRetry() {
                // A retry repeats the initial load of today's quote.
                loadQuote("today");
            }
        });
    }

    @Override
    protected void onDestroy() {
        this.view = null;
    }

    @Override
    public void refresh() {
        // The spinner shows only before the first successful load; later refreshes update the
        // pages in place.
        if (firstLoad) {
            this.view.showLoading();
        }
        //trigger if should show the lock screen feature tip
        if (((QuoteDataSource) getModel()).shouldShowLockScreenTip()) {
            ((QuoteDataSource) getModel()).setLockScreenEnabled(true);
            ((QuoteDataSource) getModel()).setLockScreenSetting(true);
            EventBusHelper.post(new QuoteBaseActivity());
            // The dialog opens showing the switch just stored as true. Because the tip flag is now
            // true as well, this block runs only once.
            view.showLockScreenSetting(((QuoteDataSource) getModel()).isLockScreenEnabled());
        }
        // The fetched quote's assignDate, cached under "today", becomes currentDate.
        loadQuote("today");
    }

    private void loadQuote(String date) {
        // concat subscribes to the cache observable first. If it emits, first() takes that value
        // and unsubscribes before the fetch starts; if it completes empty, the data-source fetch
        // runs instead.
        addSubscription(
                Observable.concat(createCachedObservable(date), fetchQuoteObservable(date))
                .first()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<Quote>() {
                    @Override
                    public void onSuccess(Quote quote) {
                        handleQuote(quote);
                    }

                    public void handleQuote(Quote quote) {
                        if (firstLoad) {
                            // Only the first result sets up the pager. The page count is the day
                            // index of currentDate, so 2016-10-10 gives 10 pages, positions 0 to
                            // 9, covering 2016-10-01 to 2016-10-10.
                            int i = getDayIndex(currentDate);
                            view.showPage(i);
                            view.setCurrentDate(quote.assignDate);
                            view.setQuote(quote);
                            view.showLoadingSuccess();
                            firstLoad = false;
                        }
                        // Rebinds any attached page tagged with this quote's date; on the first
                        // load this fills today's page.
                        view.updateQuote(quote.assignDate, quote);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        if (firstLoad) {
                            // Before any success, a failure shows the error screen with retry;
                            // after that, failures only raise a toast.
                            view.showLoadingFailure();
                        }
                        ToastUtils.showError(e);
                    }
                })
        );
    }

    private Observable<Quote> createCachedObservable(final String date) {
        return Observable.create(new Observable.OnSubscribe<Quote>() {
            @Override
            public void call(Subscriber<? super Quote> subscriber) {
                emitCachedQuote(subscriber);
            }

            public void emitCachedQuote(Subscriber<? super Quote> subscriber) {
                // A hit emits without completing, and first() then ends the stream. A miss
                // completes empty, so concat moves on to the network fetch.
                if (quoteCache.get(date) != null) {
                    subscriber.onNext(quoteCache.get(date));
                } else {
                    subscriber.onCompleted();
                }
            }
        });
    }

    private Observable<Quote> fetchQuoteObservable(final String date) {
        return ((QuoteDataSource) getModel()).fetchQuote(date)
                .doOnNext(new Action1<Quote>() {
                       @Override
                       public void call(Quote quote) {
                           cacheQuote(quote);
                       }

                       public void cacheQuote(Quote quote) {
                           // Each fetched quote is cached under its own assignDate. A "today"
                           // fetch is also cached under "today" and sets currentDate, which
                           // anchors all page-date math; on a parse error currentDate keeps its
                           // previous value.
                           quoteCache.put(quote.assignDate, quote);
                           if (StringUtils.equals(date, "today")) {
                               quoteCache.put(date, quote);
                               try {
                                   currentDate = dateFormat.parse(quote.assignDate);
                               } catch (ParseException e) {
                                   e.printStackTrace();
                               }
                           }
                       }
                   });
    }

    private String formatDate(int offset) {
        // Moves currentDate by offset days through DAY_OF_YEAR, and the lenient Calendar rolls
        // across the year. For example, 2016-12-31 with offset 1 is day 367, which becomes
        // 2017-01-01.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + offset);
        String date = "";
        date += calendar.get(Calendar.YEAR);
        date += "-";
        // Zero-padding gives the same yyyy-MM-dd form as assignDate, so the result matches cache
        // keys and page tags.
        date += String.format(Locale.US, "%02d", (calendar.get(Calendar.MONTH) + 1));
        date += "-";
        date += String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
        return date;
    }

    /**
     * 1-based day count from 2016-10-01: that date gives 1 and 2016-10-10 gives 10. The span
     * is rounded to whole days, a parse failure gives 0, and date must be non-null.
     */
    private int getDayIndex(Date date) {
        int diffIndex = 0;
        try {
            Date quoteStartDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2016-10-01");
            // Rounding keeps a span that is not an exact multiple of 24 hours, such as one across
            // a daylight-saving change, on the correct day.
            diffIndex = ((int) Math.round((date.getTime() - quoteStartDate.getTime()) / (1000.0 * 60 * 60 * 24)) + 1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diffIndex;
    }
}
