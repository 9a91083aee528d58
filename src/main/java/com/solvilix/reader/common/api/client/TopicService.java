/*
 * Wraps the topic endpoints for a topic's books, promoted topics and the published topic list,
 * flat-mapping each SBResponse through the inherited handleResponse so callers get typed
 * observables. One instance is created lazily and reused.
 */
package com.solvilix.reader.common.api.client;

import android.content.Context;

import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.service.BaseService;
import com.solvilix.reader.common.api.TopicApi;
import com.solvilix.reader.model.BookTopicList;
import com.solvilix.reader.model.TopicBookList;
import com.solvilix.reader.model.TopicPromotion;

import java.util.List;
import rx.Observable;
import rx.functions.Func1;

/**
 * 专辑相关api
 *
 */

public class TopicService extends BaseService {

    /**
     * Volatile so that a thread skipping the lock in getInstance sees the instance only after it
     * is fully built.
     */
    private static volatile TopicService instance;
    private TopicApi api;

    private TopicService(TopicApi api) {
        this.api = api;
    }

    /**
     * Double-checked locking: only the first call creates the instance and uses its context, and
     * the class lock serializes racing first callers.
     */
    public static TopicService getInstance(Context c) {
        if (instance == null) {
            synchronized (TopicService.class) {
                if (instance == null) {
                    instance = new TopicService(SBClient.getInstance(c).getClient().create(TopicApi.class));
                }
            }
        }
        return instance;
    }

    public Observable<TopicBookList> getTopicBooks(long id) {
        // The topic id is passed unchanged and the whole TopicBookList is emitted at once, with no
        // paging parameter.
        return api.topicBooks(id).flatMap(new Func1<SBResponse<TopicBookList>, Observable<TopicBookList>>() {
            @Override
            public Observable<TopicBookList> call(SBResponse<TopicBookList> r) {
                return TopicService.this.handleResponse(r);
            }
        });
    }

    public Observable<List<TopicPromotion>> getTopicPromotions() {
        return api.topicPromote().flatMap(new Func1<SBResponse<List<TopicPromotion>>, Observable<List<TopicPromotion>>>() {
            @Override
            public Observable<List<TopicPromotion>> call(SBResponse<List<TopicPromotion>> r) {
                return TopicService.this.handleResponse(r);
            }
        });
    }

    public Observable<List<BookTopicList>> getPublishedTopics() {
        return api.topicPublished().flatMap(new Func1<SBResponse<List<BookTopicList>>, Observable<List<BookTopicList>>>() {
            @Override
            public Observable<List<BookTopicList>> call(SBResponse<List<BookTopicList>> r) {
                return TopicService.this.handleResponse(r);
            }
        });
    }

}
