/*
 * Exposes the study group endpoints of StudyRoomApi as RxJava Observables: profiles, tags, posts,
 * comments, votes, favourites, follows, messages, regions and the block list. A single shared
 * instance is built on first use from SBClient's client. Every method makes one api call and
 * flatMaps the SBResponse wrapper through the inherited handleResponse, so subscribers see only
 * the payload. Some methods first build a map of field names to values as the request body, and
 * others forward a model object, ids, queries or paging values unchanged. The api reference is the
 * only state and is set only by the constructor.
 */
package com.solvilix.biz.common.api.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBClient;
import com.solvilix.base.http.SBResponse;
import com.solvilix.biz.common.api.StudyRoomApi;
import com.solvilix.biz.common.model.SchoolPageV2;
import com.solvilix.biz.common.model.StudyLevel;
import com.solvilix.biz.studyroom.common.model.MessageIds;
import com.solvilix.biz.studyroom.common.model.StudyRoomBlackInsert;
import com.solvilix.biz.studyroom.common.model.StudyRoomBlackStatus;
import com.solvilix.biz.studyroom.common.model.StudyRoomCity;
import com.solvilix.biz.studyroom.common.model.StudyRoomComment;
import com.solvilix.biz.studyroom.common.model.StudyRoomCommentList;
import com.solvilix.biz.studyroom.common.model.StudyRoomMessageCount;
import com.solvilix.biz.studyroom.common.model.StudyRoomMessageList;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostComment;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostContent;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostPage;
import com.solvilix.biz.studyroom.common.model.StudyRoomProfile;
import com.solvilix.biz.studyroom.common.model.StudyRoomProvince;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.common.model.StudyRoomTagList;
import com.solvilix.biz.studyroom.common.model.StudyRoomUserActiveStatus;
import com.solvilix.biz.studyroom.common.model.StudyRoomUserList;
import com.solvilix.biz.studyroom.common.model.StudyRoomUserStat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.functions.Func1;

/**
 * 学习小组相关请求
 */
public class StudyRoomService extends BaseService {

    /**
     * Set once by the constructor and read by every request method; nothing else in the class
     * writes it.
     */
    private StudyRoomApi api;

    /**
     * Public, so a caller can pass its own StudyRoomApi; getInstance is the path that builds one
     * from SBClient.
     */
    public StudyRoomService(StudyRoomApi api) {
        this.api = api;
    }

    /**
     * Holds the shared service; it is volatile and written only inside getInstance while the class
     * lock is held.
     */
    private static volatile StudyRoomService instance;

    /**
     * A static synchronized method already locks StudyRoomService.class, so the inner block
     * re-enters the same lock. The first caller's context builds the api, and every later call
     * returns that instance and ignores its own context.
     */
    public synchronized static StudyRoomService getInstance(Context context) {
        if (instance == null) {
            synchronized (StudyRoomService.class){
                instance = new StudyRoomService(SBClient.getInstance(context).getClient().create(StudyRoomApi.class));
            }
        }
        return instance;
    }

    /**
     * 查找用户资料
     */
    public Observable<StudyRoomProfile> fetchUserProfile(String id) {
        // Looks up the profile for the given user id and emits the StudyRoomProfile that
        // handleResponse extracts from the wrapper.
        return api.fetchUserProfile(id).flatMap(new Func1<SBResponse<StudyRoomProfile>, Observable<StudyRoomProfile>>() {
            @Override
            public Observable<StudyRoomProfile> call(SBResponse<StudyRoomProfile> studyRoomProfileSBResponse) {
                // This class adds no error handling of its own; whatever handleResponse emits,
                // value or error, is passed on to the subscriber through flatMap.
                return handleResponse(studyRoomProfileSBResponse);
            }
        });
    }

    /**
     * 创建/更新自己的资料
     */
    public Observable<StudyRoomProfile> updateMyProfile(
            String nickname,
            String birthday,
            String intro,
            String school_name,
            String school_id,
            Integer degree,
            Integer gender,
            Boolean graduated,
            Integer grade_id,
            String city_id,
            String province_id,
            boolean from_guide) {
        // Only non-null arguments become fields, so passing null for a field leaves it out of the
        // body entirely. For example, a call with only nickname set, plus from_guide, sends two
        // keys.
        Map<String, Object> map = new HashMap<String, Object>();
        if (nickname != null) {
            map.put("nickname", nickname);
        }
        if (birthday != null) {
            map.put("birthday", birthday);
        }
        if (intro != null) {
            map.put("intro", intro);
        }
        if (school_name != null) {
            map.put("school_name", school_name);
        }
        if (school_id != null) {
            // A school id of "0" is sent as the number 0, while any other id stays a string; for
            // example "0" goes out as 0 but "1024" goes out as "1024".
            if (StringUtils.equals(school_id, "0")) {
                map.put("school_id", 0);
            } else {
                map.put("school_id", school_id);
            }
        }
        if (degree != null) {
            map.put("degree", degree);
        }
        if (gender != null) {
            map.put("gender", gender);
        }
        if (graduated != null) {
            map.put("graduated", graduated);
        }
        if (grade_id != null) {
            map.put("grade_id", grade_id);
        }
        if (city_id != null) {
            map.put("city_id", city_id);
        }
        if (province_id != null) {
            map.put("province_id", province_id);
        }
        // from_guide is a primitive boolean, so unlike every other field it is always present in
        // the body, as true or false.
        map.put("from_guide", from_guide);
        // The map is the whole request body, and the updated profile comes back through
        // handleResponse.
        return api.updateMyProfile(map).flatMap(new Func1<SBResponse<StudyRoomProfile>, Observable<StudyRoomProfile>>() {
            @Override
            public Observable<StudyRoomProfile> call(SBResponse<StudyRoomProfile> studyRoomProfileSBResponse) {
                return handleResponse(studyRoomProfileSBResponse);
            }
        });
    }


    /**
     * 获取当前用户在学习小组的最后活跃记录
     */
    public Observable<StudyRoomUserActiveStatus> fetchUserActiveStatus() {
        // No id is passed, so this method adds no user identifier to the request; the status
        // payload is emitted unwrapped.
        return api.fetchUserActiveStatus().flatMap(new Func1<SBResponse<StudyRoomUserActiveStatus>, Observable<StudyRoomUserActiveStatus>>() {
            @Override
            public Observable<StudyRoomUserActiveStatus> call(SBResponse<StudyRoomUserActiveStatus> studyRoomUserInfoStatusSBResponse) {
                return handleResponse(studyRoomUserInfoStatusSBResponse);
            }
        });
    }

    /**
     * 获取学习历程
     */
    public Observable<StudyLevel> fetchStudyLevels() {
        // This is a request with no parameters, and the StudyLevel payload is unwrapped in the
        // same way as in the other methods.
        return api.fetchStudyLevels().flatMap(new Func1<SBResponse<StudyLevel>, Observable<StudyLevel>>() {
            @Override
            public Observable<StudyLevel> call(SBResponse<StudyLevel> studyLevelSBResponse) {
                return handleResponse(studyLevelSBResponse);
            }
        });
    }

    /**
     * 查找学校
     */
    public Observable<SchoolPageV2> searchSchool(String query) {
        // The query string reaches the api unchanged, and results arrive as one SchoolPageV2
        // object.
        return api.searchSchool(query).flatMap(new Func1<SBResponse<SchoolPageV2>, Observable<SchoolPageV2>>() {
            @Override
            public Observable<SchoolPageV2> call(SBResponse<SchoolPageV2> schoolPageSBResponse) {
                return handleResponse(schoolPageSBResponse);
            }
        });
    }

    /**
     * 获取用户统计信息
     */
    public Observable<StudyRoomUserStat> fetchUserStat(String id) {
        // Fetches statistics for the given user id, returned as StudyRoomUserStat.
        return api.fetchUserStat(id).flatMap(new Func1<SBResponse<StudyRoomUserStat>, Observable<StudyRoomUserStat>>() {
            @Override
            public Observable<StudyRoomUserStat> call(SBResponse<StudyRoomUserStat> studyRoomUserStat) {
                return handleResponse(studyRoomUserStat);
            }
        });
    }


    /**
     * 创建标签
     *
     * @param name 标签内容
     */
    public Observable<StudyRoomTag> createTag(String name) {
        // The body holds only the name key; there is no null check, so a null name is still put
        // into the map.
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        return api.createTag(map).flatMap(new Func1<SBResponse<StudyRoomTag>, Observable<StudyRoomTag>>() {
            @Override
            public Observable<StudyRoomTag> call(SBResponse<StudyRoomTag> sTag) {
                return handleResponse(sTag);
            }
        });
    }

    /**
     * 获取标签
     */
    public Observable<StudyRoomTag> fetchTag(String id) {
        // Looks up one tag by its id and emits the tag unwrapped.
        return api.fetchTag(id).flatMap(new Func1<SBResponse<StudyRoomTag>, Observable<StudyRoomTag>>() {
            @Override
            public Observable<StudyRoomTag> call(SBResponse<StudyRoomTag> responseSTag) {
                return handleResponse(responseSTag);
            }
        });
    }

    /**
     * 搜索标签
     */
    public Observable<StudyRoomTagList> searchTag(String query) {
        // Searches tags by free text and emits the whole StudyRoomTagList in one item.
        return api.searchTag(query).flatMap(new Func1<SBResponse<StudyRoomTagList>, Observable<StudyRoomTagList>>() {
            @Override
            public Observable<StudyRoomTagList> call(SBResponse<StudyRoomTagList> responseSTagList) {
                return handleResponse(responseSTagList);
            }
        });
    }

    /**
     * 获取贴子内容
     */
    public Observable<StudyRoomPostContent> fetchPostContent(String id) {
        // Fetches one post's content by post id.
        return api.fetchPostContent(id).flatMap(new Func1<SBResponse<StudyRoomPostContent>, Observable<StudyRoomPostContent>>() {
            @Override
            public Observable<StudyRoomPostContent> call(SBResponse<StudyRoomPostContent> responseSPost) {
                return handleResponse(responseSPost);
            }
        });
    }


    /**
     * 更新贴子
     */
    public Observable<StudyRoomPostContent> updateExistingPost(
            String id,
            String title, String content,
            List<HashMap<String, Object>> images, List<String> tag_ids) {
        // All four keys are always put: an empty title becomes null, and content, images and
        // tag_ids go in as given, even when they are null.
        HashMap<String, Object> map = new HashMap<>();
        // StringUtils.isEmpty treats both null and "" as empty, so a title of "" is sent as null,
        // while a title of " " (one space) is kept.
        map.put("title", StringUtils.isEmpty(title) ? null : title);
        map.put("content", content);
        map.put("images", images);
        map.put("tag_ids", tag_ids);
        // The post id is a separate argument to updateExistPost, not a key in the map, and the
        // edited post comes back as StudyRoomPostContent.
        return api.updateExistPost(id, map).flatMap(new Func1<SBResponse<StudyRoomPostContent>, Observable<StudyRoomPostContent>>() {
            @Override
            public Observable<StudyRoomPostContent> call(SBResponse<StudyRoomPostContent> responseSPost) {
                return handleResponse(responseSPost);
            }
        });
    }

    /**
     * 删除自己的贴子
     *
     * @param id 贴子的ID
     */
    public Observable<JsonElement> deletePost(String id) {
        // Deletes the post with the given id; the reply is left as a raw JsonElement.
        return api.deletePost(id).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> sbResponse) {
                return handleResponse(sbResponse);
            }
        });
    }

    /**
     * 主页信息流
     */
    public Observable<StudyRoomPostPage> fetchMainPosts(int page, int limit) {
        // page and limit are forwarded without checks, so the caller picks the paging, and zero or
        // negative values reach the api as they are.
        return api.fetchMainPost(page, limit).flatMap(new Func1<SBResponse<StudyRoomPostPage>, Observable<StudyRoomPostPage>>() {
            @Override
            public Observable<StudyRoomPostPage> call(SBResponse<StudyRoomPostPage> responseMainPost) {
                return handleResponse(responseMainPost);
            }
        });
    }


    /**
     * 推荐贴子列表页面
     */
    public Observable<StudyRoomPostPage> fetchHottestPosts(int page, int limit) {
        // This uses the same page and limit handling as fetchMainPosts, against the hottest posts
        // endpoint.
        return api.fetchHottestPost(page, limit).flatMap(new Func1<SBResponse<StudyRoomPostPage>, Observable<StudyRoomPostPage>>() {
            @Override
            public Observable<StudyRoomPostPage> call(SBResponse<StudyRoomPostPage> responseHottestPost) {
                return handleResponse(responseHottestPost);

            }
        });
    }

    /**
     * 获取用户收藏列表
     */
    public Observable<StudyRoomPostPage> fetchFavouritePosts(int page, int limit) {
        // Returns a paged list of favourites; only page and limit are sent, with no user id.
        return api.fetchFavouritePost(page, limit).flatMap(new Func1<SBResponse<StudyRoomPostPage>, Observable<StudyRoomPostPage>>() {
            @Override
            public Observable<StudyRoomPostPage> call(SBResponse<StudyRoomPostPage> responseFavouritePostpage) {
                return handleResponse(responseFavouritePostpage);
            }
        });
    }

    /**
     * 获取用户的贴子列表
     */
    public Observable<StudyRoomPostPage> fetchUserPosts(String id, int page, int limit) {
        // The user id comes first, then the same page and limit pair that the other post lists
        // use.
        return api.fetchUserPost(id, page, limit).flatMap(new Func1<SBResponse<StudyRoomPostPage>, Observable<StudyRoomPostPage>>() {
            @Override
            public Observable<StudyRoomPostPage> call(SBResponse<StudyRoomPostPage> responseUserpagess) {
                return handleResponse(responseUserpagess);
            }
        });
    }


    /**
     * 获取标签的贴子列表
     */
    public Observable<StudyRoomPostPage> fetchTagPosts(String id, int page, int limit) {
        // Returns paged posts for one tag id.
        return api.fetchTagPost(id, page, limit).flatMap(new Func1<SBResponse<StudyRoomPostPage>, Observable<StudyRoomPostPage>>() {
            @Override
            public Observable<StudyRoomPostPage> call(SBResponse<StudyRoomPostPage> responseTagPostpage) {
                return handleResponse(responseTagPostpage);
            }
        });
    }

    /**
     * 发帖
     */
    public Observable<StudyRoomPostContent> createNewPost(
            String title, String content,
            List<HashMap<String, Object>> images, List<String> tag_ids) {
        // Builds the same four-key body as updateExistingPost, with an empty or null title mapped
        // to null.
        HashMap<String, Object> map = new HashMap<>();
        map.put("title", StringUtils.isEmpty(title) ? null : title);
        map.put("content", content);
        map.put("images", images);
        map.put("tag_ids", tag_ids);
        // Unlike updateExistingPost there is no id argument; the created post comes back as
        // StudyRoomPostContent.
        return api.createNewPost(map).flatMap(new Func1<SBResponse<StudyRoomPostContent>, Observable<StudyRoomPostContent>>() {
            @Override
            public Observable<StudyRoomPostContent> call(SBResponse<StudyRoomPostContent> responseCreateNewPostContent) {
                return handleResponse(responseCreateNewPostContent);
            }
        });
    }


    /**
     * 转发
     *
     * @param content 转发内容
     */
    public Observable<StudyRoomPostContent> createRepost(String postId, String content, List<String> tag_ids) {
        // The post being reposted is named by the post_id key, alongside the new content and tag
        // ids; none of the three is checked for null.
        Map<String, Object> map = new HashMap<>();
        map.put("post_id", postId);
        map.put("content", content);
        map.put("tag_ids", tag_ids);
        return api.createRepost(map).flatMap(new Func1<SBResponse<StudyRoomPostContent>, Observable<StudyRoomPostContent>>() {
            @Override
            public Observable<StudyRoomPostContent> call(SBResponse<StudyRoomPostContent> responseCreateRepostContent) {
                return handleResponse(responseCreateRepostContent);
            }
        });
    }


    /**
     * 搜索贴子
     *
     * @param query 搜索关键字
     */
    public Observable<StudyRoomPostPage> searchPosts(String query, int page, int limit) {
        // Runs a keyword search over posts, with paging chosen by the caller.
        return api.searchPost(query, page, limit).flatMap(new Func1<SBResponse<StudyRoomPostPage>, Observable<StudyRoomPostPage>>() {
            @Override
            public Observable<StudyRoomPostPage> call(SBResponse<StudyRoomPostPage> responseSearchpostpage) {
                return handleResponse(responseSearchpostpage);
            }
        });
    }

    /**
     * 搜索用户
     */
    public Observable<StudyRoomUserList> searchUsers(String query, int page, int limit) {
        // Delegates to getSearchUserList with the query, page and limit unchanged.
        return api.getSearchUserList(query, page, limit).flatMap(new Func1<SBResponse<StudyRoomUserList>, Observable<StudyRoomUserList>>() {
            @Override
            public Observable<StudyRoomUserList> call(SBResponse<StudyRoomUserList> responseUserList) {
                return handleResponse(responseUserList);
            }
        });
    }


    /**
     * 获取回复贴子的评论列表
     */
    public Observable<StudyRoomCommentList> fetchComments(String id, int page) {
        // The page size is fixed at 10, so callers choose only the page; for example
        // fetchComments(id, 2) calls fetchComment(id, 2, 10).
        return api.fetchComment(id, page, 10).flatMap(new Func1<SBResponse<StudyRoomCommentList>, Observable<StudyRoomCommentList>>() {
            @Override
            public Observable<StudyRoomCommentList> call(SBResponse<StudyRoomCommentList> responseCommentlist) {
                return handleResponse(responseCommentlist);
            }
        });
    }


    /**
     * 评论
     */
    public Observable<StudyRoomComment> createComment(String id, StudyRoomPostComment postContent) {
        // The comment body is a StudyRoomPostComment object passed as it is, not a map built here.
        return api.createComment(id, postContent).flatMap(new Func1<SBResponse<StudyRoomComment>, Observable<StudyRoomComment>>() {
            @Override
            public Observable<StudyRoomComment> call(SBResponse<StudyRoomComment> responseCreateComment) {
                return handleResponse(responseCreateComment);
            }
        });
    }

    /**
     * 删除评论
     */
    public Observable<JsonElement> deleteComment(String id) {
        // Deletes a comment by the comment's own id.
        return api.deleteComment(id).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> responseDeleteComment) {
                return handleResponse(responseDeleteComment);
            }
        });
    }

    /**
     * 点赞某个贴子
     */
    public Observable<JsonElement> votePost(String id) {
        // Voting and unvoting use separate endpoints, and each only forwards the post id.
        return api.votePost(id).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> responseVotePost) {
                return handleResponse(responseVotePost);
            }
        });
    }

    /**
     * 取消点赞某个贴子
     */
    public Observable<JsonElement> unvotePost(String id) {
        // Calls unvotePost with the same post id that votePost would take.
        return api.unvotePost(id).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> responseUnVotePost) {
                return handleResponse(responseUnVotePost);
            }
        });
    }


    /**
     * 收藏贴子
     */
    public Observable<JsonElement> createFavourite(String id) {
        // Adds the post to favourites through postCreateFavourite.
        return api.postCreateFavourite(id).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> responseCreateFavourite) {
                return handleResponse(responseCreateFavourite);
            }
        });
    }


    /**
     * 取消收藏贴子
     */
    public Observable<JsonElement> deleteFavourite(String id) {
        // Removes the favourite for the given post id.
        return api.deleteFavourite(id).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> responseDeleteFavourite) {
                return handleResponse(responseDeleteFavourite);
            }
        });
    }

    /**
     * 获取热门标签信息
     */
    public Observable<StudyRoomTagList> fetchHotTags(int count) {
        // The caller's count is the first argument, and the second is fixed at 6 and cannot be
        // changed through this method.
        return api.fetchHotTags(count, 6).flatMap(new Func1<SBResponse<StudyRoomTagList>, Observable<StudyRoomTagList>>() {
            @Override
            public Observable<StudyRoomTagList> call(SBResponse<StudyRoomTagList> responseHotTagList) {
                return handleResponse(responseHotTagList);
            }
        });
    }

    /**
     * 获取特殊标签信息
     */
    public Observable<StudyRoomTagList> fetchSpecialTags(int page, int limit) {
        // Special tags are paged by page and limit, while fetchHotTags takes a count instead.
        return api.fetchSpecialTag(page, limit).flatMap(new Func1<SBResponse<StudyRoomTagList>, Observable<StudyRoomTagList>>() {
            @Override
            public Observable<StudyRoomTagList> call(SBResponse<StudyRoomTagList> responseSpecialTagList) {
                return handleResponse(responseSpecialTagList);
            }
        });
    }

    /**
     * 获取关注的用户
     */
    public Observable<StudyRoomUserList> fetchUserFollowing(String user_id, int page, int limit) {
        // Returns the users followed by user_id, paged.
        return api.getUserFollowing(user_id, page, limit).flatMap(new Func1<SBResponse<StudyRoomUserList>, Observable<StudyRoomUserList>>() {
            @Override
            public Observable<StudyRoomUserList> call(SBResponse<StudyRoomUserList> responseUserFollowing) {
                return handleResponse(responseUserFollowing);
            }
        });
    }


    /**
     * 获取粉丝
     */
    public Observable<StudyRoomUserList> fetchUserFollowers(String user_id, int page, int limit) {
        // Returns the followers of user_id, paged the same way as fetchUserFollowing.
        return api.getUserFollower(user_id, page, limit).flatMap(new Func1<SBResponse<StudyRoomUserList>, Observable<StudyRoomUserList>>() {
            @Override
            public Observable<StudyRoomUserList> call(SBResponse<StudyRoomUserList> responseUserFollower) {
                return handleResponse(responseUserFollower);
            }
        });
    }

    /**
     * 将消息标记为已读
     */
    public Observable<JsonElement> updateMessage(MessageIds ids) {
        // All ids travel together as one MessageIds object in a single request.
        return api.updateMessage(ids).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> responsePostMessage) {
                return handleResponse(responsePostMessage);
            }

        });
    }

    /**
     * 获取消息列表
     */
    public Observable<StudyRoomMessageList> fetchMessageList(int page, int limit, int type) {
        // type is forwarded along with the paging values, so this one method serves any message
        // list that type selects.
        return api.fetchMessageList(page, limit, type).flatMap(new Func1<SBResponse<StudyRoomMessageList>, Observable<StudyRoomMessageList>>() {
            @Override
            public Observable<StudyRoomMessageList> call(SBResponse<StudyRoomMessageList> responseMessageList) {
                return handleResponse(responseMessageList);
            }

        });
    }


    /**
     * 获取新消息列表条数
     */
    public Observable<StudyRoomMessageCount> fetchNewMessageCount() {
        // This request has no parameters; the count of new messages comes back as
        // StudyRoomMessageCount.
        return api.fetchNewMessageCount().flatMap(new Func1<SBResponse<StudyRoomMessageCount>, Observable<StudyRoomMessageCount>>() {
            @Override
            public Observable<StudyRoomMessageCount> call(SBResponse<StudyRoomMessageCount> responseCountNumber) {
                return handleResponse(responseCountNumber);
            }

        });
    }


    /**
     * 关注用户
     */
    public Observable<JsonElement> followUser(String user_id) {
        // Follow and unfollow use separate api methods, each keyed only by user_id.
        return api.followUser(user_id).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> responseFollowUser) {
                return handleResponse(responseFollowUser);
            }

        });
    }

    /**
     * 取消关注用户
     */
    public Observable<JsonElement> unfollowUser(String user_id) {
        // Calls unFollowUser with the same user_id that followUser would take.
        return api.unFollowUser(user_id).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> responseUnfollowUser) {
                return handleResponse(responseUnfollowUser);
            }

        });
    }


    /**
     * 移除粉丝
     */
    public Observable<JsonElement> deleteFollower(String user_id) {
        // Forwards user_id to deleteFollower and emits the raw reply.
        return api.deleteFollower(user_id).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> responseDeleteFollower) {
                return handleResponse(responseDeleteFollower);
            }

        });
    }

    /**
     * 获得所有的省
     */
    public Observable<List<StudyRoomProvince>> fetchProvincesList() {
        // The payload is a plain List, so handleResponse here yields an Observable of the whole
        // province list as one item.
        return api.fetchProvincesList().flatMap(new Func1<SBResponse<List<StudyRoomProvince>>, Observable<List<StudyRoomProvince>>>() {
            @Override
            public Observable<List<StudyRoomProvince>> call(SBResponse<List<StudyRoomProvince>> responseProvince) {
                return handleResponse(responseProvince);
            }

        });
    }


    /**
     * 获得省里的所有市
     */
    public Observable<List<StudyRoomCity>> fetchCitiesList(String province_id) {
        // Cities are requested for one province_id at a time, and the list is emitted as one item.
        return api.fetchCitiesList(province_id).flatMap(new Func1<SBResponse<List<StudyRoomCity>>, Observable<List<StudyRoomCity>>>() {
            @Override
            public Observable<List<StudyRoomCity>> call(SBResponse<List<StudyRoomCity>> responseCities) {
                return handleResponse(responseCities);
            }

        });
    }


    /**
     * 获取置顶标签
     */
    public Observable<StudyRoomTag> fetchTopTag() {
        // Takes no arguments and emits a single StudyRoomTag.
        return api.fetchTopTag().flatMap(new Func1<SBResponse<StudyRoomTag>, Observable<StudyRoomTag>>() {
            @Override
            public Observable<StudyRoomTag> call(SBResponse<StudyRoomTag> responseTopTag) {
                return handleResponse(responseTopTag);
            }

        });
    }

    /**
     * 查询黑名单
     */
    public Observable<StudyRoomBlackStatus> fetchBlackList(String user_id) {
        // Queries the block status for one user_id.
        return api.fetchBlackList(user_id).flatMap(new Func1<SBResponse<StudyRoomBlackStatus>, Observable<StudyRoomBlackStatus>>() {
            @Override
            public Observable<StudyRoomBlackStatus> call(SBResponse<StudyRoomBlackStatus> responseBlackList) {
                return handleResponse(responseBlackList);
            }

        });
    }


    /**
     * 拉黑用户
     */
    public Observable<JsonElement> addBlackList(StudyRoomBlackInsert obj) {
        // The block request is a StudyRoomBlackInsert object sent as it is, through postBlackList.
        return api.postBlackList(obj).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> responseAddBlackList) {
                return handleResponse(responseAddBlackList);
            }

        });
    }

    /**
     * 取消拉黑用户
     */
    public Observable<JsonElement> deleteBlackList(String user_id) {
        // Adding a block needs a whole object, but removing one needs only the user_id.
        return api.deleteBlackList(user_id).flatMap(new Func1<SBResponse<JsonElement>, Observable<JsonElement>>() {
            @Override
            public Observable<JsonElement> call(SBResponse<JsonElement> responseDeleteBlackList) {
                return handleResponse(responseDeleteBlackList);
            }

        });
    }

}
