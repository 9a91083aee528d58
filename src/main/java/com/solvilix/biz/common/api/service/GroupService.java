/*
 * Exposes GroupApi's group endpoints as rx.Observables of typed models. Each request method makes
 * one GroupApi call and flatMaps the emitted SBResponse through BaseService.handleResponse. It
 * does this with a raw Func1, whose call casts to SBResponse, and a typed parseResponse helper
 * that fixes the generic type. Several methods add fixed arguments that callers cannot change.
 * createGroup also turns image bytes into an octet-stream request body. A single lazily created
 * instance holds the GroupApi built from SBClient's client.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.GroupApi;
import com.solvilix.biz.common.model.Group;
import com.solvilix.biz.common.model.GroupBadge;
import com.solvilix.biz.common.model.GroupNotice;
import com.solvilix.biz.common.model.GroupPage;
import com.solvilix.biz.common.model.GroupSearchResult;
import com.solvilix.biz.common.model.GroupTag;
import com.solvilix.biz.common.model.GroupTopicPage;
import com.solvilix.biz.common.model.GroupUser;
import com.solvilix.biz.common.model.GroupUserPage;
import com.solvilix.biz.common.model.GroupValidate;
import com.solvilix.biz.common.model.HitGroupPage;
import com.solvilix.biz.common.model.TopicPage;

import java.util.List;

/**
 * 描述：小组服务
 */
public class GroupService extends BaseService {
    /**
     * Created on the first getInstance call; later calls return it whatever Context they pass.
     */
    private static GroupService instance;
    private GroupApi api;

    /**
     * Uses the Context only when no instance exists yet, to reach SBClient and create the
     * GroupApi.
     */
    public static GroupService getInstance(Context context) {
        if (instance == null) {
            instance = new GroupService(SBClient.getInstance(context).getClient().create(GroupApi.class));
        }
        return instance;
    }

    /**
     * Accepts any GroupApi directly, outside the shared instance.
     */
    public GroupService(GroupApi api) {
        this.api = api;
    }

    /**
     * 创建小组
     */
    public rx.Observable<Group> createGroup(final Group group, byte[] image) {
        // group must be non-null, because teamType, privyCode, name, description, motto and tags
        // are read from it directly and sent as separate arguments. The image bytes are wrapped
        // unchanged in an okhttp3 RequestBody typed application/octet-stream, so no specific image
        // format is declared.
        return api.createGroup(group.teamType, group.privyCode, group.name, group.description,
                group.motto, group.tags, okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), image))
                .flatMap(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        // The raw Func1 hands over Object; this cast assumes every item the api
                        // call emits is an SBResponse.
                        return parseResponse((SBResponse) o);
                    }

                    // Typed helper so that handleResponse receives SBResponse<Group>; it is not
                    // part of the Func1 interface.
                    public rx.Observable<Group> parseResponse(SBResponse<Group> response) {
                        return handleResponse(response);
                    }
                });
    }

    /**
     * 推荐小组列表
     */
    public rx.Observable<List<Group>> getRecommendedGroups() {
        // Calls fetchRecommandGroups with no arguments and yields a List, not a page model.
        return api.fetchRecommandGroups().flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<List<Group>> parseResponse(SBResponse<List<Group>> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 活跃小组列表
     */
    public rx.Observable<GroupPage> getActiveGroups(int page) {
        // Only page is sent; no fixed second argument is added, unlike getNewestGroups and
        // getGroupRank.
        return api.fetchActiveGroups(page).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<GroupPage> parseResponse(SBResponse<GroupPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 小组标签
     */
    public rx.Observable<List<GroupTag>> getGroupTags() {
        // Returns the tag list as one List with no paging arguments.
        return api.fetchGroupTags().flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<List<GroupTag>> parseResponse(SBResponse<List<GroupTag>> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 最新小组
     */
    public rx.Observable<GroupPage> getNewestGroups(int page) {
        // Passes a fixed 3 after page, so callers choose only the page. Example:
        // getNewestGroups(2) calls fetchNewestGroups(2, 3).
        return api.fetchNewestGroups(page, 3).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<GroupPage> parseResponse(SBResponse<GroupPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 小组排行榜
     */
    public rx.Observable<GroupPage> getGroupRank(int page) {
        // Same shape as getNewestGroups but with a fixed 10: getGroupRank(1) calls
        // fetchGroupRank(1, 10).
        return api.fetchGroupRank(page, 10).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<GroupPage> parseResponse(SBResponse<GroupPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 小组主页就话题列表
     */
    public rx.Observable<GroupTopicPage> getGroupTopics(long groupId, int page) {
        // groupId and page are followed by a fixed 10. The GroupTopicPage result type is shared
        // with getStarredGroupTopics.
        return api.fetchGroupTopics(groupId, page, 10).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<GroupTopicPage> parseResponse(SBResponse<GroupTopicPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 获取组内的精华帖
     */
    public rx.Observable<GroupTopicPage> getStarredGroupTopics(long groupId, int page) {
        // Mirrors getGroupTopics with the same fixed 10; only the endpoint called differs.
        return api.fetchGroupStarredTopics(groupId, page, 10).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<GroupTopicPage> parseResponse(SBResponse<GroupTopicPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 主要小组列表
     */
    public rx.Observable<HitGroupPage> getMainGroups(int page) {
        // The argument order differs from the other paged calls: the fixed 6 comes first and page
        // second, so getMainGroups(3) calls fetchMainGroups(6, 3). Swapping them would send the
        // page where 6 is expected.
        return api.fetchMainGroups(6, page).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<HitGroupPage> parseResponse(SBResponse<HitGroupPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 获取小组公告列表
     */
    public rx.Observable<List<GroupNotice>> getGroupNotices() {
        // Takes no group id; fetchGroupNotification is called with no arguments and yields a List
        // of GroupNotice.
        return api.fetchGroupNotification().flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<List<GroupNotice>> parseResponse(SBResponse<List<GroupNotice>> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 获取小组成员
     */
    public rx.Observable<GroupUserPage> getGroupUsers(long groupId, int page) {
        // Only groupId and page are sent; no fixed count is added here.
        return api.fetchGroupUserList(groupId, page).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<GroupUserPage> parseResponse(SBResponse<GroupUserPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 根据标签ID获取小组列表
     */
    public rx.Observable<GroupPage> getGroupsByTag(String tagId, int page) {
        // tagId is a String, unlike the long group ids elsewhere, and is passed unchanged with
        // page.
        return api.fetchGroupsByTag(tagId, page).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<GroupPage> parseResponse(SBResponse<GroupPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 按类型获取小组列表
     */
    public rx.Observable<GroupPage> getGroupsByType(String list, int fresh_feed) {
        // Both parameters pass straight through: list as a String and fresh_feed as an int.
        // Neither value is checked here.
        return api.fetchGroupsByType(list, fresh_feed).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<GroupPage> parseResponse(SBResponse<GroupPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 搜索小组
     */
    public rx.Observable<GroupSearchResult> searchGroups(String query, int page) {
        // Unlike the forum search, this search is paged: query and page are both sent, and the
        // result is a GroupSearchResult.
        return api.searchGroup(query, page).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<GroupSearchResult> parseResponse(SBResponse<GroupSearchResult> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 全组热门话题
     */
    public rx.Observable<TopicPage> getGroupHotPosts(int page) {
        // Returns TopicPage, the same type as the forum topic lists, rather than GroupTopicPage.
        return api.fetchGroupHotPosts(page).flatMap(new rx.functions.Func1() {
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
     * 全组最新话题
     */
    public rx.Observable<TopicPage> getGroupRecentPosts(int page) {
        // Same as getGroupHotPosts except for the endpoint called.
        return api.fetchGroupRecentPosts(page).flatMap(new rx.functions.Func1() {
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
     * 我的位置
     */
    public rx.Observable<GroupPage> getGroupRankLocation() {
        // Takes no arguments and yields a GroupPage from the rank location endpoint.
        return api.fetchGroupRankLocation().flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<GroupPage> parseResponse(SBResponse<GroupPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 验证小组私密码
     */
    public rx.Observable<GroupValidate> checkGroupPrivateCode(String privy_code, long group_id) {
        // The code and group id are sent in the order given, with no trimming or empty check. The
        // outcome arrives as a GroupValidate.
        return api.checkGroupPrivateCode(privy_code, group_id).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<GroupValidate> parseResponse(SBResponse<GroupValidate> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 小组用户信息
     *
     * @param groupId 组ID
     */
    public rx.Observable<GroupUser> getGroupUserInfo(String groupId) {
        // Takes the group id as a String, while getGroupById and the other group calls take a
        // long.
        return api.fetchGroupUserInfo(groupId).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<GroupUser> parseResponse(SBResponse<GroupUser> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 我的小组信息
     */
    public rx.Observable<GroupUser> getMyGroupInfo() {
        // Needs no group id; the api call takes no arguments.
        return api.fetchMyGroupInfo().flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<GroupUser> parseResponse(SBResponse<GroupUser> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 小组详情
     */
    public rx.Observable<Group> getGroupById(long groupId) {
        // Yields a single Group for one long groupId.
        return api.fetchGroupById(groupId).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<Group> parseResponse(SBResponse<Group> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 获取小组勋章
     */
    public rx.Observable<List<GroupBadge>> getGroupBadges(long groupId) {
        // Adds a fixed 2 after groupId, so getGroupBadges(7) calls fetchGroupBadges(7, 2).
        return api.fetchGroupBadges(groupId, 2).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<List<GroupBadge>> parseResponse(SBResponse<List<GroupBadge>> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 加入小组
     */
    public rx.Observable<JsonElement> joinGroup(long groupId, String reason) {
        // reason passes unchanged, and the result stays an untyped JsonElement for callers to
        // read.
        return api.joinGroup(groupId, reason).flatMap(new rx.functions.Func1() {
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
     * 退出小组
     */
    public rx.Observable<JsonElement> quitGroup(long groupId) {
        // Only groupId is sent; as with joinGroup, the result is a JsonElement.
        return api.quitGroup(groupId).flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.Observable<JsonElement> parseResponse(SBResponse<JsonElement> response) {
                return handleResponse(response);
            }
        });
    }

}
