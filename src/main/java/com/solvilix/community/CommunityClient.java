/*
 * Builds request paths for forum, group, footprint and account endpoints and passes each one, with
 * the caller's response handler, to the get, post, put or delete methods inherited from APIClient.
 * Most paths come from template constants whose {name} slots are filled with String.replace.
 * Footprint paths are instead concatenated from a base path plus an id and query text. Calls that
 * send data build a RequestParams object. One shared instance comes from getInstance, and this
 * class keeps no other mutable state, so its methods can be called in any order. The two upload
 * methods check the local file first and show a toast instead of sending when the file is missing
 * or empty.
 */
package com.solvilix.community;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solvilix.http.APIClient;

import java.io.File;
import java.io.FileNotFoundException;

public class CommunityClient extends APIClient {

    /**
     * Each template's slots, such as {page}, {ipp} or {team_id}, are filled by the method that
     * uses it through String.replace, which replaces every occurrence of the slot text.
     */
    private static final String API_COMMUNITY_GROUP_RANK = "/api/v1/team/?rank&page={page}&ipp={ipp}";
    private static final String API_COMMUNITY_RECOMMEND_GROUP = "/api/v1/team/recommended/";
    private static final String API_COMMUNITY_NEWEST_GROUP = "/api/v1/team/?new&page={page}";
    private static final String API_COMMUNITY_ACTIVE_GROUP = "/api/v1/team/?active";
    private static final String API_COMMUNITY_AWARD = "/api/v1/badger/award/";
    private static final String API_FORUM_NEWEST_TOPIC = "/api/v1/forum/thread/?new&page={page}&ipp={ipp}";
    private static final String API_FORUM_HOTTEST_TOPIC = "/api/v1/forum/thread/?hottest";
    private static final String API_FORUM_LATEST_TOPIC = "/api/v1/forum/thread/?latest";
    private static final String API_FORUM_SUB_TOPIC = "/api/v1/forum/{forum_id}/thread/";
    private static final String API_FORUM_RECENT_REPLY_ME = "/api/v1/forum/post/?mine";
    private static final String API_FORUM_LIST_TOPIC_DETAIL = "/api/v1/forum/thread/{thread_id}/post/?page={page}";
    private static final String API_FORUM_PUBLIS_NEW_TOPIC = "/api/v1/forum/{forum_id}/thread/";
    /**
     * replyOther sends POST to this post path and editReply sends PUT to the same path text, so
     * the HTTP method is what separates a reply from an edit.
     */
    private static final String API_FORUM_REPLY_OTHER = "/api/v1/forum/post/{post_id}/";
    private static final String API_FORUM_EDIT_REPLY = "/api/v1/forum/post/{post_id}/";
    private static final String API_FORUM_UPLOAD_IMAGE = "/api/v1/forum/image/";
    private static final String API_FOOTPRINT = "/api/v1/footprint/";
    private static final String API_FOOTPRINT_LATEST = "/api/v1/footprint/collection/latest/";
    private static final String API_FOOTPRINT_REPLYED_COMMENT = "/api/v1/footprint/comment/reply/";
    private static final String API_FORUM = "/api/v1/forum/";
    private static final String API_COMMUNITY_CHANGE_AVATAR = "/api/v1/avatar/";

    private static final String API_COMMUNITY_GROUP_USER_INFO = "/api/v1/team/member/?u={user_id}";
    private static final String API_COMMUNITY_GROUP_USER_LIST = "/api/v1/team/{team_id}/member/?page={page}";
    /**
     * Join and quit share this path text; joinGroup sends POST to it and quitGroup sends DELETE.
     */
    private static final String API_COMMUNITY_GROUP_JOIN_GROUP = "/api/v1/team/{team_id}/member/";
    private static final String API_COMMUNITY_GROUP_USER_QUIT = "/api/v1/team/{team_id}/member/";
    private static final String API_COMMUNITY_GROUP_BADGE = "/api/v1/team/{team_id}/badge/";
    private static final String API_COMMUNITY_GROUP_STARRED = "/api/v1/team/{team_id}/thread/?starred=1&ipp={ipp}&page={page}";
    private static final String API_COMMUNITY_GROUP_TOPIC = "/api/v1/team/{team_id}/thread/?ipp={ipp}&page={page}";    
	//优惠券 
    private static final String API_COMMUNITY_USER_COINS = "/api/v1/coins/useraccount/";

    private static final String API_COMMUNITY_INVITE_CODE = "/api/v1/referral/code/";//邀请码入口

    private static final String API_COMMUNITY_HINTS_LEFT = "/api/v1/listen/userhint/";

    private static final String API_COMMUNITY_GROUP_TAGS = "/api/v1/team/tag/";

    private static final String API_COMMUNITY_GROUP_SEARCH_TAG = "/api/v1/team/?tag={tag}&page={page}";

    private static final String API_COMMUNITY_GROUP_SEARCH_KEY_WORD = "/api/v1/team/search/?target={target}&page={page}";    
    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static CommunityClient instance;

    /**
     * Creates the instance on the first call and returns that same object on every call after it.
     */
    public static CommunityClient getInstance() {
        if (instance == null) {
            instance = new CommunityClient();
        }
        return instance;
    }

    /**
     * Private, so instances are obtained only through getInstance.
     */
    private CommunityClient() {
        super();
    }

    public void forums(Context context, AsyncHttpResponseHandler responseHandler) {  	
        get(context, API_FORUM, null, responseHandler);
    }    

    public void hottestTopic(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_FORUM_HOTTEST_TOPIC, null, responseHandler);
    }
    
    public void latestTopic(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_FORUM_LATEST_TOPIC, null, responseHandler);
    }
    
    /**
     * Unlike most paged calls here, the page number travels in RequestParams rather than in the
     * path. For example, fid 3 and page 2 give the path "/api/v1/forum/3/thread/" with the
     * parameter page=2.
     */
    public void forumTopic(Context context, long fid, int page, AsyncHttpResponseHandler
            responseHandler) {
            String url = API_FORUM_SUB_TOPIC.replace("{forum_id}",
                    fid + "");
            RequestParams params = new RequestParams();
            params.add("page", page + "");

            get(context, url, params, responseHandler);
    }

    /**
     * Posts title and body as request parameters to the same thread path that forumTopic reads
     * with GET.
     */
    public void publishTopic(Context context, long fid, String title, String body,
            AsyncHttpResponseHandler responseHandler) {
        String url = API_FORUM_SUB_TOPIC.replace("{forum_id}",
                fid + "");

        RequestParams params = new RequestParams();
        params.add("title", title);
        params.add("body", body);

        post(context, url, params, responseHandler);
    }

    public void listTopicDetail(Context context, long tid, int page, boolean reverse,
            AsyncHttpResponseHandler responseHandler) {

        // For example, tid 5 and page 2 give "/api/v1/forum/thread/5/post/?page=2", and reverse
        // makes it "...?page=2&reverse".
        String url = API_FORUM_LIST_TOPIC_DETAIL.replace("{thread_id}", tid + "")
                .replace("{page}", page + "");

        // The flag has no value. It is appended with '&' because the template already opens the
        // query with '?'.
        if (reverse) {
            url += "&reverse";
        }
        get(context, url, null, responseHandler);

    }
    
    public void replyMe(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_FORUM_RECENT_REPLY_ME, null, responseHandler);
    }
    
    /**
     * The body and header values are sent as request parameters on the replied-to post's own path.
     */
    public void replyOther(Context context, long pid, String body, String header,
            AsyncHttpResponseHandler responseHandler) {
        String url = API_FORUM_REPLY_OTHER.replace("{post_id}", pid + "");

        RequestParams params = new RequestParams();
        params.add("body", body);
        params.add("header", header);

        post(context, url, params, responseHandler);

    }

    public void editReply(Context context, long pid, String body,
            AsyncHttpResponseHandler responseHandler) {
        // Only body is sent, with PUT, to the same path replyOther posts to.
        String url = API_FORUM_EDIT_REPLY.replace("{post_id}", pid + "");

        RequestParams params = new RequestParams();
        params.add("body", body);
        put(context, url, params, responseHandler);
    }
    
    
    public void award(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_COMMUNITY_AWARD, null, responseHandler);
    }

    public void activeGroup(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_COMMUNITY_ACTIVE_GROUP, null, responseHandler);
    }


    /**
     * Only the page slot exists here, so the page size is whatever the server chooses.
     */
    public void newestGroup(Context context, int page, AsyncHttpResponseHandler responseHandler) {
        String url = API_COMMUNITY_NEWEST_GROUP.replace("{page}", page + "");
        get(context, url, null, responseHandler);
    }


    public void recommendGroup(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_COMMUNITY_RECOMMEND_GROUP, null, responseHandler);
    }

    /**
     * 获取群组排行榜
     * 
     * @param context
     * @param pageNum
     * @param pageSize
     * @param responseHandler
     */
    public void groupRank(Context context, int pageNum, int pageSize,
            AsyncHttpResponseHandler responseHandler) {
        // Both numbers are inserted as decimal text. For example, pageNum 2 and pageSize 20 give
        // "/api/v1/team/?rank&page=2&ipp=20".
        String page = Integer.toString(pageNum);
        String ipp = Integer.toString(pageSize);
        String url = API_COMMUNITY_GROUP_RANK.replace("{page}", page).replace("{ipp}", ipp);
        get(context, url, null, responseHandler);
    }    

    /**
     * 获取群组排行榜，每页10条
     * 
     * @param context
     * @param pageNum
     * @param responseHandler
     */
    public void groupRank(Context context, int pageNum, AsyncHttpResponseHandler responseHandler) {
        // Fixes the page size at 10, so pageNum 2 requests "/api/v1/team/?rank&page=2&ipp=10".
        groupRank(context, pageNum, 10, responseHandler);
    }


    /**
     * 群组勋章统计
     * 
     * @param context
     * @param group_id
     * @param responseHandler
     */
    public void groupBadge(Context context, long group_id, AsyncHttpResponseHandler responseHandler) {
        String groupID = Long.toString(group_id);
        String url = API_COMMUNITY_GROUP_BADGE.replace("{team_id}", groupID);
        get(context, url, null, responseHandler);
    }

    /**
     * 判断当前用户是否参加过某个群组
     * 
     * @param context
     * @param user_id
     * @param responseHandler
     */
    public void groupUserInfo(Context context, long user_id, AsyncHttpResponseHandler responseHandler) {
        String userID = Long.toString(user_id);
        // The user id goes into the query parameter u rather than into the path, for example user
        // 9 gives "/api/v1/team/member/?u=9".
        String url = API_COMMUNITY_GROUP_USER_INFO.replace("{user_id}", userID);

        get(context, url, null, responseHandler);
    }

    /**
     * 获取某个群组的组员列表
     * 
     * @param context
     * @param group_id
     * @param pageNum
     * @param responseHandler
     */
    public void groupUserList(Context context, long group_id, int pageNum,
            AsyncHttpResponseHandler responseHandler) {

        String groupID = Long.toString(group_id);
        String page = Integer.toString(pageNum);
        // For example, group 7 and page 1 give "/api/v1/team/7/member/?page=1".
        String url = API_COMMUNITY_GROUP_USER_LIST.replace("{team_id}", groupID).replace(
                "{page}", page);
        get(context, url, null, responseHandler);
    }

    /**
     * 加入群组
     * 
     * @param context
     * @param group_id
     * @param responseHandler
     */
    public void joinGroup(Context context, long group_id, AsyncHttpResponseHandler responseHandler) {
        String groupID = Long.toString(group_id);
        String url = API_COMMUNITY_GROUP_JOIN_GROUP.replace("{team_id}", groupID);
        // No parameters are sent; the team is identified only by the path.
        post(context, url, null, responseHandler);
    }

    /**
     * 脱离群组
     * 
     * @param context
     * @param group_id
     * @param responseHandler
     */
    public void quitGroup(Context context, long group_id, AsyncHttpResponseHandler responseHandler) {
        String groupID = Long.toString(group_id);
        String url = API_COMMUNITY_GROUP_USER_QUIT.replace("{team_id}", groupID);
        // The inherited delete takes no parameter argument, so the path alone names the team to
        // leave.
        delete(context, url, responseHandler);
    }


    /**
     * 获取脚印列表
     * 
     * @param context
     * @param page
     */
    public void footprintList(Context context, int page, AsyncHttpResponseHandler responseHandler) {
        // API_FOOTPRINT has no slots, so the query is concatenated. For example, page 3 gives
        // "/api/v1/footprint/?page=3".
        String url = API_FOOTPRINT + "?page=" + Integer.toString(page);
        get(context, url, null, responseHandler);
    }

    /**
     * 获取最新的脚印
     * 
     * @param context
     */
    public void footprintLatestArticle(Context context,
            AsyncHttpResponseHandler responseHandler) {
        get(context, API_FOOTPRINT_LATEST, null, responseHandler);
    }


    /**
     * 获取具体脚印
     * 
     * @param context
     * @param aid
     * @param responseHandler
     */
    public void footprintArticle(Context context,
            long aid,
            AsyncHttpResponseHandler responseHandler) {
        // For example, aid 42 gives "/api/v1/footprint/42/".
        String url = API_FOOTPRINT + Long.toString(aid) + "/";
        get(context, url, null, responseHandler);
    }
    
    /**
     * 赞一个脚印
     * 
     * @param context
     * @param aid
     * @param responseHandler
     */
    public void footprintArticleLike(Context context,
            long aid,
            AsyncHttpResponseHandler responseHandler) {
        // For example, aid 42 gives "/api/v1/footprint/42/favor/", posted with no parameters.
        String url = API_FOOTPRINT + Long.toString(aid) + "/favor/";
        post(context, url, null, responseHandler);
    }

    /**
     * 获取脚印评论
     * 
     * @param context
     * @param aid
     * @param page
     * @param responseHandler
     */
    public void footprintComment(Context context, long aid, int page,
            AsyncHttpResponseHandler responseHandler) {
        // For example, aid 42 and page 3 give "/api/v1/footprint/42/comment/?page=3".
        String url = API_FOOTPRINT + Long.toString(aid) + "/comment/?page=" + Integer.toString(page);
        get(context, url, null, responseHandler);
    }

    /**
     * 发表评论
     * 
     * @param context
     * @param aid
     * @param commentStr
     * @param responseHandler
     */
    public void footprintNewComment(Context context, long aid, String commentStr,
            AsyncHttpResponseHandler responseHandler) {
        // This is the same comment path footprintReplyComment posts to; a plain comment simply
        // omits to_user_id.
        String url = API_FOOTPRINT + Long.toString(aid) + "/comment/";
        RequestParams rp = new RequestParams();
        rp.add("content", commentStr);        
        post(context, url, rp, responseHandler);
    }

    /**
     * 回复其它人状态评论
     * 
     * @param context
     * @param aid
     * @param userID
     * @param commentStr
     * @param responseHandler
     */
    public void footprintReplyComment(Context context, long aid, long userID, String commentStr,
            AsyncHttpResponseHandler responseHandler) {
        String url = API_FOOTPRINT + Long.toString(aid) + "/comment/";
        RequestParams rp = new RequestParams();
        rp.add("content", commentStr);
        // The to_user_id parameter, sent as decimal text, is the only thing that turns this post
        // into a reply to that user.
        rp.add("to_user_id", Long.toString(userID));
        post(context, url, rp, responseHandler);
    }

    /**
     * 获取被回复的脚印评论
     * 
     * @param context
     * @param responseHandler
     */
    public void footprintReplyedComment(Context context,
            AsyncHttpResponseHandler responseHandler) {
        get(context, API_FOOTPRINT_REPLYED_COMMENT, null, responseHandler);
    }
    
    
    /**
     * 获取主题列表
     *
     */
    public void newestTopic(Context context, int pageNum, int pageSize,
            AsyncHttpResponseHandler responseHandler) {
        // For example, pageNum 1 and pageSize 20 give "/api/v1/forum/thread/?new&page=1&ipp=20".
        String url = API_FORUM_NEWEST_TOPIC.replace("{page}", pageNum + "")
                .replace("{ipp}", pageSize + "");
        get(context, url, null, responseHandler);
    }

    /**
     * 获取群组中加星标的主题
     */
    
    public void starredPost(Context context, long group_id, int pageNum, int pageSize,
            AsyncHttpResponseHandler responseHandler) {
        // For example, group 7, pageNum 1 and pageSize 20 give
        // "/api/v1/team/7/thread/?starred=1&ipp=20&page=1".
        String url = API_COMMUNITY_GROUP_STARRED.replace("{team_id}", group_id + "")
                .replace("{page}", pageNum + "").replace("{ipp}", pageSize + "");
    	
        get(context, url, null, responseHandler);
    }
    
    
    
    
    public void uploadImage(Context context,
            File file,
            AsyncHttpResponseHandler responseHandler) {
        String post_url = API_FORUM_UPLOAD_IMAGE;
        
        // Only an existing, non-empty file is sent. Otherwise a short toast saying the image does
        // not exist is shown, no request is made, and this method triggers no callback on
        // responseHandler. A null file throws NullPointerException here.
        if (file.exists() && file.length() > 0) {
            RequestParams rp = new RequestParams();
            try {
                // The file is attached under the parameter name image_file.
                rp.put("image_file", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            post(context, post_url, rp, responseHandler);
        } else {
            Toast.makeText(context, "图片不存在", Toast.LENGTH_SHORT).show();
        }
    }

     
    
    public void changeAvatar(Context context,
   	            File file,
   	            AsyncHttpResponseHandler responseHandler) {
           String post_url = API_COMMUNITY_CHANGE_AVATAR;

           // Same guard as uploadImage: a missing or empty file only shows a short toast saying
           // the avatar does not exist, and nothing is posted.
           if (file.exists() && file.length() > 0) {
               RequestParams rp = new RequestParams();
               try {
                   // The file is attached under the parameter name avatar.
                   rp.put("avatar", file);
               } catch (FileNotFoundException e) {
                   e.printStackTrace();
               }
               post(context, post_url, rp, responseHandler);
           } else {
               Toast.makeText(context, "头像不存在", Toast.LENGTH_SHORT).show();
           }
       }
    
    public void fetchGroupTopic(Context context, long teamId, int page,
           AsyncHttpResponseHandler responseHandler) {
       // The page size is fixed at 10 here, and teamId fills the {team_id} slot. For example, teamId 7
       // and page 1 give "/api/v1/team/7/thread/?ipp=10&page=1".
       String url = API_COMMUNITY_GROUP_TOPIC.replace("{team_id}", teamId + "").replace("{ipp}", 10+"").replace("{page}", page+"");       
           get(context, url, null, responseHandler);
    
   }
    
    
   	//用户有多少优惠券 
    public void userCoins(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_COMMUNITY_USER_COINS, null, responseHandler);
    }  
    
    //获取用户的邀请码
    public void invite(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_COMMUNITY_INVITE_CODE, null, responseHandler);
        
    }
   
    public void hintsLeft(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_COMMUNITY_HINTS_LEFT, null, responseHandler);
        
    }
    
    public void groupTags(Context context,
                          AsyncHttpResponseHandler responseHandler) {
        get(context, API_COMMUNITY_GROUP_TAGS, null, responseHandler);
    }

    public void searchTags(Context context,
                               String tag, int page,
                               AsyncHttpResponseHandler responseHandler) {
        String url = API_COMMUNITY_GROUP_SEARCH_TAG;
        // The tag is percent-encoded before it is placed into the URL. A null tag makes
        // String.replace throw NullPointerException.
        url = url.replace("{tag}", Uri.encode(tag)).replace("{page}", String.valueOf(page));

        get(context, url, null, responseHandler);

    }

    public void searchKeyword(Context context,
                           String target, int page,
                           AsyncHttpResponseHandler responseHandler) {
        String url = API_COMMUNITY_GROUP_SEARCH_KEY_WORD;
        // The target text is percent-encoded before it is placed into the URL. A null target makes
        // String.replace throw NullPointerException.
        url = url.replace("{target}", Uri.encode(target)).replace("{page}", String.valueOf(page));

        get(context, url, null, responseHandler);

    }
}
