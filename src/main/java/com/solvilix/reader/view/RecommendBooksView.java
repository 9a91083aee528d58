/*
 * Fetches recommended books for a RecommendBooksController attached to the given container.
 * loadBooks shows the loading state and requests recommendations from ReadingService. Results are
 * sent to showBooks on success or to showError on failure. Callbacks stop once the activity
 * reaches DESTROY, so views are not updated after that.
 */
package com.solvilix.reader.view;

import android.view.View;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.api.client.ReadingService;
import com.solvilix.reader.model.BookRecommend;

import java.util.List;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import com.trello.rxlifecycle.android.ActivityEvent;

public class RecommendBooksView extends RecommendBooksController {

    /**
     * Kept for loadBooks, which needs it to get the service and to bind the request to the
     * activity's lifecycle.
     */
    private BaseActivity activity;

    public RecommendBooksView(BaseActivity activity, View recommendBooksContainer) {
        this.activity = activity;
        attach(activity, recommendBooksContainer);
    }

    @Override
    public void loadBooks() {
        showLoading();
        // The request runs on an io thread, and results return on the main thread, where the show
        // methods touch views.
        ReadingService.getInstance(activity)
                .getBookRecommends()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<BookRecommend>>() {
                    @Override
                    public void onSuccess(List<BookRecommend> data) {
                        onBooksLoaded(data);
                    }

                    public void onBooksLoaded(List<BookRecommend> data) {
                        showBooks(data);
                    }

                    @Override
                    public void onFailure(RespException e) {
                        // Any response failure replaces the loading state with the error state;
                        // the call is not retried.
                        showError();
                    }
                });
    }


}
