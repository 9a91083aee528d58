package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.renamedgson.JsonElement;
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
     * Shared instance, built on the first getInstance call and kept for the rest of the process.
     */
    private static ForumService instance;
    private ForumApi api;

    /**
     * Only the first call's context is used to build the client. Later calls return the stored
     * instance and ignore their argument.
     */
    public static ForumService getInstance(Context context) {
        if (instance == null) {
            instance = new ForumService(SBClient.getInstance(context).getClient().create(ForumApi.class));
        }
        return instance;
    }

    /**
     * Public so a caller can supply its own ForumApi. An object made this way is separate from the
     * one getInstance keeps.
     */
    public ForumService(ForumApi api) {
        this.api = api;
    }

    /**
     * 热门话题
     */
    public rx.c_2<HotThreadPage> getHotTopics(int page) {
        // The second argument is always 10, whatever page is asked for. Only page comes from the
        // caller.
        return api.fetchHotTopics(page, 10).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                // Each emitted item must be an SBResponse or this cast throws ClassCastException.
                // The generic type on parseResponse is erased, so the payload type is not checked
                // here.
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<HotThreadPage> parseResponse(SBResponse<HotThreadPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 搜索
     */
    public rx.c_2<SearchTopicPage> searchTopics(String query) {
        return api.searchTopic(query).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<SearchTopicPage> parseResponse(SBResponse<SearchTopicPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 板块下的话题列表
     */
    public rx.c_2<TopicPage> getForumTopics(long forumId, int page) {
        return api.fetchForumTopics(forumId, page).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<TopicPage> parseResponse(SBResponse<TopicPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * Takes no paging arguments, and the result is a plain List rather than a page object.
     */
    public rx.c_2<List<TopicDetail>> getReplyMeTopics() {
        return api.fetchReplyMeTopic().d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<List<TopicDetail>> parseResponse(SBResponse<List<TopicDetail>> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 获取所有的版块
     */
    public rx.c_2<List<Forum>> getForums() {
        return api.fetchForumList().d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<List<Forum>> parseResponse(SBResponse<List<Forum>> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 话题详情
     */
    public rx.c_2<TopicDetailPage> getTopicDetail(long topicId, int page, boolean isReverse) {
        // isReverse only picks which endpoint is called. topicId and page go unchanged to either
        // one, and both results pass through the same response handling.
        return (isReverse ? api.fetchTopicDetailInReverse(topicId, page) :
                api.fetchTopicDetail(topicId, page)).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<TopicDetailPage> parseResponse(SBResponse<TopicDetailPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 编辑帖子
     */
    public rx.c_2<JsonElement> editTopicReply(long replyId, String content) {
        return api.editTopicReply(replyId, content).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<JsonElement> parseResponse(SBResponse<JsonElement> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 回复话题
     */
    public rx.c_2<TopicDetail> replyTopic(long topicId, String content) {
        // The third argument is always an empty string, so callers cannot set it.
        return api.replyTopic(topicId, content, "").d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<TopicDetail> parseResponse(SBResponse<TopicDetail> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 发表话题
     */
    public rx.c_2<TopicThread> publishTopic(long forumId, String name, String content) {
        return api.publishTopic(forumId, name, content).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<TopicThread> parseResponse(SBResponse<TopicThread> response) {
                return handleResponse(response);
            }
        });
    }
}
