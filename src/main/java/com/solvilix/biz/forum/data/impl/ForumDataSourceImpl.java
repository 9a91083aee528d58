/*
 * Implements ForumDataSource on top of ForumService's observables, running each request on the Rx
 * io scheduler and delivering results on the Android main thread. Each call subscribes a new
 * SBRespHandler whose onSuccess and onFailure forward to the caller's callback. Callbacks
 * therefore run on the UI thread and may update views directly.
 */
package com.solvilix.biz.forum.data.impl;

import com.solvilix.base.android.AppContextHolder;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.api.service.ForumService;
import com.solvilix.biz.common.model.Forum;
import com.solvilix.biz.common.model.HotThreadPage;
import com.solvilix.biz.forum.data.ForumDataSource;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForumDataSourceImpl implements ForumDataSource {

    @Override
    public void loadForums(final ForumListCallback callback) {
        // A null callback is allowed: the request still runs and its result is dropped.
        ForumService.getInstance(AppContextHolder.get())
                .getForums()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<List<Forum>>() {
                    @Override
                    public void onSuccess(List<Forum> forums) {
                        deliverForums(forums);
                    }

                    private void deliverForums(List<Forum> forums) {
                        if (callback != null) {
                            callback.onForumsLoaded(forums);
                        }
                    }

                    @Override
                    public void onFailure(RespException exp) {
                        // A failed request reaches only onError; onForumsLoaded is not called for
                        // it.
                        if (callback != null) {
                            callback.onError(exp);
                        }
                    }
                });
    }

    @Override
    public void loadHotThreads(final HotThreadCallback callback, int pageIndex, int pageSize) {
        // Requests the hot-topic page for pageIndex with the same thread switching as loadForums.
        // The page is passed on unchanged, and failures arrive as a RespException through
        // onFailure.
        ForumService.getInstance(AppContextHolder.get())
                .getHotTopics(pageIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler<HotThreadPage>() {
                    @Override
                    public void onSuccess(HotThreadPage page) {
                        deliverHotThreads(page);
                    }

                    private void deliverHotThreads(HotThreadPage page) {
                        if (callback != null) {
                            callback.onHotThreadsLoaded(page);
                        }
                    }

                    @Override
                    public void onFailure(RespException exp) {
                        if (callback != null) {
                            callback.onError(exp);
                        }
                    }
                });
    }
}
