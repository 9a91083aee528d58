/*
 * Retrofit endpoints for the forum: listing forums and their threads, paging through a thread's
 * posts in either order, replying, publishing, editing, searching, and reading posts under the
 * mine flag and the hottest threads. Paged calls send a page query, and fetchHotTopics also sends
 * an ipp page size.
 */
package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.model.Forum;
import com.solvilix.biz.common.model.HotThreadPage;
import com.solvilix.biz.common.model.SearchTopicPage;
import com.solvilix.biz.common.model.TopicDetail;
import com.solvilix.biz.common.model.TopicDetailPage;
import com.solvilix.biz.common.model.TopicPage;
import com.solvilix.biz.common.model.TopicThread;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ForumApi {

    @GET("api/v1/forum/")
    Observable<SBResponse<List<Forum>>> fetchForumList();

    @GET("api/v1/forum/{forum_id}/thread/")
    Observable<SBResponse<TopicPage>> fetchForumTopics(@Path("forum_id") long forumId, @Query("page") int pageIndex);

    /**
     * Each page of a thread's posts arrives as a TopicDetailPage, with pageIndex sent as the page
     * query.
     */
    @GET("api/v1/forum/thread/{thread_id}/post/")
    Observable<SBResponse<TopicDetailPage>> fetchTopicDetail(@Path("thread_id") long threadId,
                                                             @Query("page") int pageIndex);

    /**
     * Same URL as fetchTopicDetail plus the reverse flag; Retrofit merges it with page, for
     * example .../post/?reverse&page=2.
     */
    @GET("api/v1/forum/thread/{thread_id}/post/?reverse")
    Observable<SBResponse<TopicDetailPage>> fetchTopicDetailInReverse(@Path("thread_id") long threadId,
                                                                      @Query("page") int pageIndex);

    /**
     * Form-encoded POST to the post's own URL; body and header go as separate form fields, and the
     * created post comes back as a TopicDetail.
     */
    @FormUrlEncoded
    @POST("api/v1/forum/post/{post_id}/")
    Observable<SBResponse<TopicDetail>> replyTopic(@Path("post_id") long postId,
                                                   @Field("body") String body,
                                                   @Field("header") String header);

    /**
     * 发帖接口
     *
     * @param forumId  板块id
     * @param title    标题
     * @param body     内容
     */
    @FormUrlEncoded
    @POST("api/v1/forum/{forum_id}/thread/")
    Observable<SBResponse<TopicThread>> publishTopic(
            @Path("forum_id") long forumId,
            @Field("title") String title,
            @Field("body") String body);

    /**
     * @param target 搜索文本
     */
    @GET("api/v1/forum/thread/search/")
    Observable<SBResponse<SearchTopicPage>> searchTopic(@Query("target") String target);

    /**
     * Takes no parameters; the mine flag in the path is the only filter sent.
     */
    @GET("api/v1/forum/post/?mine")
    Observable<SBResponse<List<TopicDetail>>> fetchReplyMeTopic();

    /**
     * 热帖
     *
     * @param page 第几页
     * @param ipp  每页几个
     */
    @GET("api/v1/forum/thread/?forum_hottest")
    Observable<SBResponse<HotThreadPage>> fetchHotTopics(@Query("page") int page, @Query("ipp") int ipp);

    /**
     * Edits reuse the reply URL with PUT instead of POST and send only the new body field.
     */
    @FormUrlEncoded
    @PUT("api/v1/forum/post/{post_id}/")
    Observable<SBResponse<JsonElement>> editTopicReply(@Path("post_id") long postId,
                                                       @Field("body") String body);
}
