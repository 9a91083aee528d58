/*
 * Wraps the forum endpoints of ForumApi as rx.Observables of typed models. Every request method
 * calls one ForumApi method, then flatMaps the emitted SBResponse through
 * BaseService.handleResponse, so callers receive the model type instead of the response wrapper.
 * The flatMap uses a raw Func1: its call casts the item to SBResponse and passes it to a typed
 * parseResponse helper that fixes the generic type. One shared instance is created lazily from
 * SBClient's client and keeps a single ForumApi.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.ForumApi;
import com.solvilix.biz.common.model.Forum;
import com.solvilix.biz.common.model.HotThreadPage;
import com.solvilix.biz.common.model.SearchTopicPage;
import com.solvilix.biz.common.model.TopicDetail;
import com.solvilix.biz.common.model.TopicDetailPage;
import com.solvilix.biz.common.model.TopicPage;
import com.solvilix.biz.common.model.TopicThread;

import java.util.List;

/**
 * 描述：论坛服务
 */
public class ForumService extends BaseService {
    /**
     * Set on the first getInstance call and never cleared here, so the Context passed on later
     * calls is ignored.
     */
    private static ForumService instance;
    private ForumApi api;

    /**
     * Builds the ForumApi through SBClient's client create(ForumApi.class) only while instance is
     * still null.
     */
    public static ForumService getInstance(Context context) {
        if (instance == null) {
            instance = new ForumService(SBClient.getInstance(context).getClient().create(ForumApi.class));
        }
        return instance;
    }

    /**
     * Public, so a caller can supply any ForumApi implementation outside the shared instance.
     */
    public ForumService(ForumApi api) {
        this.api = api;
    }

    /**
     * 热门话题
     */
    public rx.Observable<HotThreadPage> getHotTopics(int page) {
        // The raw Func1 hands call an Object, which is cast to SBResponse so that handleResponse
        // receives an SBResponse<HotThreadPage>. A fixed 10 is passed as the second argument next
        // to page, so callers choose only the page.
        return api.fetchHotTopics(page, 10).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            // Not part of the Func1 interface; it exists to give the response a concrete generic
            // type before handleResponse.
            public rx.Observable<HotThreadPage> parseResponse(SBResponse<HotThreadPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 搜索
     */
    public rx.Observable<SearchTopicPage> searchTopics(String query) {
        // The query is passed as given, with no trimming or empty check here.
        return api.searchTopic(query).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<SearchTopicPage> parseResponse(SBResponse<SearchTopicPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 板块下的话题列表
     */
    public rx.Observable<TopicPage> getForumTopics(long forumId, int page) {
        // forumId and page go straight to the api; unlike getHotTopics, no fixed second argument
        // is added.
        return api.fetchForumTopics(forumId, page).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<TopicPage> parseResponse(SBResponse<TopicPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * Takes no paging arguments and yields a List rather than a page model.
     */
    public rx.Observable<List<TopicDetail>> getReplyMeTopics() {
        return api.fetchReplyMeTopic().flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<List<TopicDetail>> parseResponse(SBResponse<List<TopicDetail>> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 获取所有的版块
     */
    public rx.Observable<List<Forum>> getForums() {
        // Same pattern with a List<Forum> result and no arguments.
        return api.fetchForumList().flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<List<Forum>> parseResponse(SBResponse<List<Forum>> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 话题详情
     */
    public rx.Observable<TopicDetailPage> getTopicDetail(long topicId, int page, boolean isReverse) {
        // isReverse only selects the endpoint. Both endpoints return the same response type, so
        // one flatMap handles either. Example: isReverse true, topicId 5, page 1 calls
        // fetchTopicDetailInReverse(5, 1).
        return (isReverse ? api.fetchTopicDetailInReverse(topicId, page) :
                api.fetchTopicDetail(topicId, page)).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<TopicDetailPage> parseResponse(SBResponse<TopicDetailPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 编辑帖子
     */
    public rx.Observable<JsonElement> editTopicReply(long replyId, String content) {
        // The result is left as a raw JsonElement, so callers read any fields themselves.
        return api.editTopicReply(replyId, content).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<JsonElement> parseResponse(SBResponse<JsonElement> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 回复话题
     */
    public rx.Observable<TopicDetail> replyTopic(long topicId, String content) {
        // The api takes a third argument that this method always fills with an empty string;
        // callers cannot set it.
        return api.replyTopic(topicId, content, "").flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<TopicDetail> parseResponse(SBResponse<TopicDetail> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 发表话题
     */
    public rx.Observable<TopicThread> publishTopic(long forumId, String name, String content) {
        // forumId, name and content pass through unchanged; the result is the TopicThread from the
        // response.
        return api.publishTopic(forumId, name, content).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<TopicThread> parseResponse(SBResponse<TopicThread> response) {
                return handleResponse(response);
            }
        });
    }
}
