package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.renamedgson.JsonElement;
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
     * Shared instance, built on the first getInstance call and kept for the rest of the process.
     */
    private static GroupService instance;
    private GroupApi api;

    /**
     * Only the first call's context is used to build the client. Later calls return the stored
     * instance and ignore their argument.
     */
    public static GroupService getInstance(Context context) {
        if (instance == null) {
            instance = new GroupService(SBClient.getInstance(context).getClient().create(GroupApi.class));
        }
        return instance;
    }

    /**
     * Public so a caller can supply its own GroupApi. An object made this way is separate from the
     * one getInstance keeps.
     */
    public GroupService(GroupApi api) {
        this.api = api;
    }

    /**
     * 创建小组
     */
    public rx.c_2<Group> createGroup(final Group group, byte[] image) {
        // Six fields of group are read while the arguments are built, so a null group throws here
        // at call time rather than through the returned stream. The image bytes are always typed
        // as application/octet-stream, whatever their real format.
        return api.createGroup(group.teamType, group.privyCode, group.name, group.description,
                group.motto, group.tags, okhttp3.ac.create(okhttp3.w.a("application/octet-stream"), image))
                .d(new rx.c.e_2() {
                    @Override
                    public Object call(Object o) {
                        // Each emitted item must be an SBResponse or this cast throws
                        // ClassCastException. The generic type on parseResponse is erased, so the
                        // payload type is not checked here.
                        return parseResponse((SBResponse) o);
                    }

                    public rx.c_2<Group> parseResponse(SBResponse<Group> response) {
                        return handleResponse(response);
                    }
                });
    }

    /**
     * 推荐小组列表
     */
    public rx.c_2<List<Group>> getRecommendedGroups() {
        // Takes no paging arguments, and the result is a plain List rather than a page object.
        return api.fetchRecommandGroups().d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<List<Group>> parseResponse(SBResponse<List<Group>> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 活跃小组列表
     */
    public rx.c_2<GroupPage> getActiveGroups(int page) {
        return api.fetchActiveGroups(page).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<GroupPage> parseResponse(SBResponse<GroupPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 小组标签
     */
    public rx.c_2<List<GroupTag>> getGroupTags() {
        return api.fetchGroupTags().d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<List<GroupTag>> parseResponse(SBResponse<List<GroupTag>> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 最新小组
     */
    public rx.c_2<GroupPage> getNewestGroups(int page) {
        // The second argument is always 3, unlike the 10 that the rank and topic lists send.
        return api.fetchNewestGroups(page, 3).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<GroupPage> parseResponse(SBResponse<GroupPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 小组排行榜
     */
    public rx.c_2<GroupPage> getGroupRank(int page) {
        // The second argument is always 10. Only page comes from the caller.
        return api.fetchGroupRank(page, 10).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<GroupPage> parseResponse(SBResponse<GroupPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 小组主页就话题列表
     */
    public rx.c_2<GroupTopicPage> getGroupTopics(long groupId, int page) {
        // The third argument is always 10, the same as in getStarredGroupTopics.
        return api.fetchGroupTopics(groupId, page, 10).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<GroupTopicPage> parseResponse(SBResponse<GroupTopicPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 获取组内的精华帖
     */
    public rx.c_2<GroupTopicPage> getStarredGroupTopics(long groupId, int page) {
        return api.fetchGroupStarredTopics(groupId, page, 10).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<GroupTopicPage> parseResponse(SBResponse<GroupTopicPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 主要小组列表
     */
    public rx.c_2<HitGroupPage> getMainGroups(int page) {
        // The argument order is reversed compared with the other paged calls. The fixed 6 comes
        // first and page comes second.
        return api.fetchMainGroups(6, page).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<HitGroupPage> parseResponse(SBResponse<HitGroupPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 获取小组公告列表
     */
    public rx.c_2<List<GroupNotice>> getGroupNotices() {
        return api.fetchGroupNotification().d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<List<GroupNotice>> parseResponse(SBResponse<List<GroupNotice>> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 获取小组成员
     */
    public rx.c_2<GroupUserPage> getGroupUsers(long groupId, int page) {
        // Only groupId and page are sent. There is no fixed third value here, unlike
        // getGroupTopics.
        return api.fetchGroupUserList(groupId, page).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<GroupUserPage> parseResponse(SBResponse<GroupUserPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 根据标签ID获取小组列表
     */
    public rx.c_2<GroupPage> getGroupsByTag(String tagId, int page) {
        return api.fetchGroupsByTag(tagId, page).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<GroupPage> parseResponse(SBResponse<GroupPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 按类型获取小组列表
     */
    public rx.c_2<GroupPage> getGroupsByType(String list, int fresh_feed) {
        // list and fresh_feed are passed to the api unchanged and in that order.
        return api.fetchGroupsByType(list, fresh_feed).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<GroupPage> parseResponse(SBResponse<GroupPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 搜索小组
     */
    public rx.c_2<GroupSearchResult> searchGroups(String query, int page) {
        return api.searchGroup(query, page).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<GroupSearchResult> parseResponse(SBResponse<GroupSearchResult> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 全组热门话题
     */
    public rx.c_2<TopicPage> getGroupHotPosts(int page) {
        return api.fetchGroupHotPosts(page).d(new rx.c.e_2() {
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
     * 全组最新话题
     */
    public rx.c_2<TopicPage> getGroupRecentPosts(int page) {
        return api.fetchGroupRecentPosts(page).d(new rx.c.e_2() {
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
     * 我的位置
     */
    public rx.c_2<GroupPage> getGroupRankLocation() {
        return api.fetchGroupRankLocation().d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<GroupPage> parseResponse(SBResponse<GroupPage> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 验证小组私密码
     */
    public rx.c_2<GroupValidate> checkGroupPrivateCode(String privy_code, long group_id) {
        // The code comes first and the group id second, which is the reverse of the calls here
        // that take the id first.
        return api.checkGroupPrivateCode(privy_code, group_id).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<GroupValidate> parseResponse(SBResponse<GroupValidate> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 小组用户信息
     *
     * @param groupId 组ID
     */
    public rx.c_2<GroupUser> getGroupUserInfo(String groupId) {
        // groupId is a String here, while the other group calls take a long, so callers must
        // convert it.
        return api.fetchGroupUserInfo(groupId).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<GroupUser> parseResponse(SBResponse<GroupUser> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 我的小组信息
     */
    public rx.c_2<GroupUser> getMyGroupInfo() {
        return api.fetchMyGroupInfo().d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<GroupUser> parseResponse(SBResponse<GroupUser> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 小组详情
     */
    public rx.c_2<Group> getGroupById(long groupId) {
        return api.fetchGroupById(groupId).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<Group> parseResponse(SBResponse<Group> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 获取小组勋章
     */
    public rx.c_2<List<GroupBadge>> getGroupBadges(long groupId) {
        // The second argument is always 2.
        return api.fetchGroupBadges(groupId, 2).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<List<GroupBadge>> parseResponse(SBResponse<List<GroupBadge>> response) {
                return handleResponse(response);
            }
        });
    }

    /**
     * 加入小组
     */
    public rx.c_2<JsonElement> joinGroup(long groupId, String reason) {
        // reason is passed through unchanged, with no empty or null check here.
        return api.joinGroup(groupId, reason).d(new rx.c.e_2() {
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
     * 退出小组
     */
    public rx.c_2<JsonElement> quitGroup(long groupId) {
        return api.quitGroup(groupId).d(new rx.c.e_2() {
            @Override
            public Object call(Object o) {
                return parseResponse((SBResponse) o);
            }

            public rx.c_2<JsonElement> parseResponse(SBResponse<JsonElement> response) {
                return handleResponse(response);
            }
        });
    }

}
