/*
 * Retrofit GET calls for topics: one topic's books by id, the promoted topics and the published
 * topics, each wrapped in an SBResponse.
 */
package com.solvilix.reader.common.api;

import com.solvilix.base.http.SBResponse;
import com.solvilix.reader.model.BookTopicList;
import com.solvilix.reader.model.TopicBookList;
import com.solvilix.reader.model.TopicPromotion;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Topics: curated lists of books.
 */
public interface TopicApi {

    /**
     * The topic id fills the {topic_id} path segment.
     */
    @GET("api/v1/read/topic/{topic_id}/")
    Observable<SBResponse<TopicBookList>> topicBooks(@Path("topic_id") long topicId);

    @GET("api/v1/read/topic/promotion/")
    Observable<SBResponse<List<TopicPromotion>>> topicPromote();

    /**
     * Takes no parameters, so the whole published list comes back in one response.
     */
    @GET("api/v1/read/topic/published/")
    Observable<SBResponse<List<BookTopicList>>> topicPublished();
}
