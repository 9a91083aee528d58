/*
 * Declares a Retrofit interface in which each method describes one HTTP call and returns an RxJava
 * 1 Observable. Retrofit generates the implementation, and the request goes out when the
 * Observable is subscribed. Paths have no leading slash, so they resolve against the client's base
 * URL. Each {…} segment is filled from its @Path argument, @Query arguments become the query
 * string, and @Body objects are serialized by the client's converter. Several relations share one
 * path, with POST adding and DELETE removing, and calls whose payload is not modelled are typed as
 * a bare JsonElement.
 */
package com.solvilix.biz.common.api;

import com.google.gson.JsonElement;
import com.solvilix.base.http.SBResponse;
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

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The study room's endpoints (profiles, follow graph, posts, tags, comments, messages, block list),
 * all under api/v1/studyroom/ and answering the SBResponse envelope. StudyRoomService unwraps them.
 */
public interface StudyRoomApi {

    @GET("api/v1/studyroom/user/{user_id}/profile/")
    Observable<SBResponse<StudyRoomProfile>> fetchUserProfile(@Path("user_id") String userId);

    /**
     * Unlike fetchUserProfile, this path carries no user id, and the map's entries form the whole
     * request body.
     */
    @PUT("api/v1/studyroom/user/profile/")
    Observable<SBResponse<StudyRoomProfile>> updateMyProfile(@Body Map<String, Object> profile);

    @GET("api/v1/studyroom/user/active/")
    Observable<SBResponse<StudyRoomUserActiveStatus>> fetchUserActiveStatus();

    @GET("api/v1/studyroom/study_levels/")
    Observable<SBResponse<StudyLevel>> fetchStudyLevels();

    @GET("api/v1/studyroom/school/")
    Observable<SBResponse<SchoolPageV2>> searchSchool(@Query("q") String query);

    @GET("api/v1/studyroom/user/{user_id}/stat/")
    Observable<SBResponse<StudyRoomUserStat>> fetchUserStat(@Path("user_id") String userId);

    @POST("api/v1/studyroom/tag/")
    Observable<SBResponse<StudyRoomTag>> createTag(@Body Map<String, Object> tag);

    @GET("api/v1/studyroom/tag/{tag_id}/")
    Observable<SBResponse<StudyRoomTag>> fetchTag(@Path("tag_id") String tagId);

    @GET("api/v1/studyroom/tag/search/")
    Observable<SBResponse<StudyRoomTagList>> searchTag(@Query("q") String query);

    @GET("api/v1/studyroom/post/{post_id}/")
    Observable<SBResponse<StudyRoomPostContent>> fetchPostContent(@Path("post_id") String postId);

    /**
     * Shares its path with fetchPostContent and deletePost, so only the HTTP verb tells the three
     * apart; the edited post comes back in the same model a fetch returns.
     */
    @PUT("api/v1/studyroom/post/{post_id}/")
    Observable<SBResponse<StudyRoomPostContent>> updateExistPost(@Path("post_id") String postId,
                                                                 @Body HashMap<String, Object> post);

    /**
     * JsonElement accepts any JSON value the envelope carries, so a delete needs no model class
     * for its payload.
     */
    @DELETE("api/v1/studyroom/post/{post_id}/")
    Observable<SBResponse<JsonElement>> deletePost(@Path("post_id") String postId);

    /**
     * The page and limit arguments go out as page and ipp, so fetchMainPost(2, 20) requests
     * api/v1/studyroom/post/main/?page=2&ipp=20. Being ints, both are always sent, and the same
     * pair pages the other post, user and comment lists.
     */
    @GET("api/v1/studyroom/post/main/")
    Observable<SBResponse<StudyRoomPostPage>> fetchMainPost(@Query("page") int page, @Query("ipp") int limit);

    @GET("api/v1/studyroom/post/hottest/")
    Observable<SBResponse<StudyRoomPostPage>> fetchHottestPost(@Query("page") int page, @Query("ipp") int limit);

    @GET("api/v1/studyroom/post/favourite/")
    Observable<SBResponse<StudyRoomPostPage>> fetchFavouritePost(@Query("page") int page, @Query("ipp") int limit);

    @GET("api/v1/studyroom/user/{user_id}/post/")
    Observable<SBResponse<StudyRoomPostPage>> fetchUserPost(@Path("user_id") String userId,
                                                            @Query("page") int page, @Query("ipp") int limit);

    @GET("api/v1/studyroom/tag/{tag_id}/post/")
    Observable<SBResponse<StudyRoomPostPage>> fetchTagPost(@Path("tag_id") String tagId,
                                                           @Query("page") int page, @Query("ipp") int limit);

    /**
     * New posts go to the collection path and edits go to post/{post_id}/, while a repost has its
     * own path and body.
     */
    @POST("api/v1/studyroom/post/")
    Observable<SBResponse<StudyRoomPostContent>> createNewPost(@Body HashMap<String, Object> post);

    @POST("api/v1/studyroom/post/repost/")
    Observable<SBResponse<StudyRoomPostContent>> createRepost(@Body Map<String, Object> repost);

    @GET("api/v1/studyroom/post/search/")
    Observable<SBResponse<StudyRoomPostPage>> searchPost(@Query("q") String query,
                                                         @Query("page") int page, @Query("ipp") int limit);

    @GET("api/v1/studyroom/user/search/")
    Observable<SBResponse<StudyRoomUserList>> getSearchUserList(@Query("q") String query,
                                                                @Query("page") int page, @Query("ipp") int limit);

    /**
     * Comments are listed under their post but deleted at comment/{comment_id}/, so a delete needs
     * only the comment's own id.
     */
    @GET("api/v1/studyroom/post/{post_id}/comment/")
    Observable<SBResponse<StudyRoomCommentList>> fetchComment(@Path("post_id") String postId,
                                                              @Query("page") int page, @Query("ipp") int limit);

    /**
     * The request body is a StudyRoomPostComment, but the response is parsed as a
     * StudyRoomComment.
     */
    @POST("api/v1/studyroom/post/{post_id}/comment/")
    Observable<SBResponse<StudyRoomComment>> createComment(@Path("post_id") String postId,
                                                           @Body StudyRoomPostComment comment);

    @DELETE("api/v1/studyroom/comment/{comment_id}/")
    Observable<SBResponse<JsonElement>> deleteComment(@Path("comment_id") String commentId);

    /**
     * Vote and unvote are POST and DELETE on one path, as are the favourite and follow pairs
     * below; each pair adds or removes the same relation for the given id.
     */
    @POST("api/v1/studyroom/post/{post_id}/vote/")
    Observable<SBResponse<JsonElement>> votePost(@Path("post_id") String postId);

    @DELETE("api/v1/studyroom/post/{post_id}/vote/")
    Observable<SBResponse<JsonElement>> unvotePost(@Path("post_id") String postId);

    @POST("api/v1/studyroom/post/{post_id}/favourite/")
    Observable<SBResponse<JsonElement>> postCreateFavourite(@Path("post_id") String postId);

    @DELETE("api/v1/studyroom/post/{post_id}/favourite/")
    Observable<SBResponse<JsonElement>> deleteFavourite(@Path("post_id") String postId);

    /**
     * Unlike the other lists, this one sends count and ipp rather than page, and both ints are
     * always in the query.
     */
    @GET("api/v1/studyroom/tag/hot/")
    Observable<SBResponse<StudyRoomTagList>> fetchHotTags(@Query("count") int count, @Query("ipp") int limit);

    @GET("api/v1/studyroom/tag/special/")
    Observable<SBResponse<StudyRoomTagList>> fetchSpecialTag(@Query("page") int page, @Query("ipp") int limit);

    @GET("api/v1/studyroom/user/{user_id}/following/")
    Observable<SBResponse<StudyRoomUserList>> getUserFollowing(@Path("user_id") String userId,
                                                               @Query("page") int page, @Query("ipp") int limit);

    @GET("api/v1/studyroom/user/{user_id}/follower/")
    Observable<SBResponse<StudyRoomUserList>> getUserFollower(@Path("user_id") String userId,
                                                              @Query("page") int page, @Query("ipp") int limit);

    /**
     * The ids travel in a MessageIds body, so a batch goes out in one PUT.
     */
    @PUT("api/v1/studyroom/message/")
    Observable<SBResponse<JsonElement>> updateMessage(@Body MessageIds ids);

    /**
     * Sends type as a third int alongside page and ipp, and like them it is never left out of the
     * query.
     */
    @GET("api/v1/studyroom/message/")
    Observable<SBResponse<StudyRoomMessageList>> fetchMessageList(@Query("page") int page, @Query("ipp") int limit,
                                                                  @Query("type") int type);

    @GET("api/v1/studyroom/message/count/")
    Observable<SBResponse<StudyRoomMessageCount>> fetchNewMessageCount();

    @POST("api/v1/studyroom/user/{user_id}/follow/")
    Observable<SBResponse<JsonElement>> followUser(@Path("user_id") String userId);

    @DELETE("api/v1/studyroom/user/{user_id}/follow/")
    Observable<SBResponse<JsonElement>> unFollowUser(@Path("user_id") String userId);

    /**
     * This is a DELETE on follower/ rather than follow/, so it targets a different resource from
     * unFollowUser even though both take a user id.
     */
    @DELETE("api/v1/studyroom/user/{user_id}/follower/")
    Observable<SBResponse<JsonElement>> deleteFollower(@Path("user_id") String userId);

    /**
     * Here the envelope's data is a bare JSON array, hence List in the type; fetchCitiesList
     * returns the same shape, selected by province_id.
     */
    @GET("api/v1/studyroom/province/")
    Observable<SBResponse<List<StudyRoomProvince>>> fetchProvincesList();

    @GET("api/v1/studyroom/province/{province_id}/city/")
    Observable<SBResponse<List<StudyRoomCity>>> fetchCitiesList(@Path("province_id") String provinceId);

    @GET("api/v1/studyroom/tag/top/")
    Observable<SBResponse<StudyRoomTag>> fetchTopTag();

    @GET("api/v1/studyroom/blacklist/{user_id}/")
    Observable<SBResponse<StudyRoomBlackStatus>> fetchBlackList(@Path("user_id") String userId);

    /**
     * Adding an entry carries the user in the StudyRoomBlackInsert body, while fetchBlackList and
     * deleteBlackList put the user_id in the path.
     */
    @POST("api/v1/studyroom/blacklist/")
    Observable<SBResponse<JsonElement>> postBlackList(@Body StudyRoomBlackInsert insert);

    @DELETE("api/v1/studyroom/blacklist/{user_id}/")
    Observable<SBResponse<JsonElement>> deleteBlackList(@Path("user_id") String userId);
}
