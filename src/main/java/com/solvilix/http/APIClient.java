/*
 * Calls the community REST API through one loopj AsyncHttpClient. Each public method builds a
 * path, fills any %d with ids through String.format, puts form or query parameters into
 * RequestParams, and hands them to get, post, put or delete. Those four helpers route through
 * getAbsoluteUrl, which re-reads the base URL into the static HOST and DOMAIN and attaches the
 * application's cookie store before each request. Answers reach the caller only through its
 * AsyncHttpResponseHandler, since nothing is parsed here.
 */
package com.solvilix.http;

import android.content.Context;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solvilix.Config;
import com.solvilix.app.BaseApplication;
import com.solvilix.base.android.AppContextHolder;

import org.apache.http.client.CookieStore;

/**
 * The older core's loopj client. Paths are relative to HOST, the API base URL of the current
 * settings; the session travels in the application's cookie store.
 */
public class APIClient {

    /** The API base URL, ending in "/". */
    public static String HOST = HttpClient.DEFAULT_HOST;

    /** HOST's host name, for the cookies shared with web views. */
    public static String DOMAIN = Uri.parse(HttpClient.DEFAULT_HOST).getHost();

    /**
     * Each path begins with "/" and is joined to HOST by HttpClient.getAbsoluteUrl. A path with %d
     * placeholders needs exactly as many ids in String.format as it has placeholders, in the same
     * order.
     */
    private static final String API_USER = "/api/v1/user/";
    private static final String API_LOGIN = "/api/v1/account/login/";
    private static final String API_SIGNUP = "/api/v1/account/signup/";
    private static final String API_LOGOUT = "/api/v1/account/logout/";
    private static final String API_ACCOUNT_PASSWORD = "/api/v1/account/password/";
    private static final String API_ACCOUNT_EMAIL = "/api/v1/account/email/";
    private static final String API_ACCOUNT_NICKNAME = "/api/v1/account/nickname/";
    private static final String API_ACCOUNT_USERNAME = "/api/v1/account/username/";
    private static final String API_SNS_SHARE = "/api/v1/sns/share/";
    /**
     * The placeholder takes the check-in id, which shareCheckin passes.
     */
    private static final String API_SNS_SHARE_CHECKIN = "/api/v1/sns/share/checkin/%d/";
    /**
     * The placeholder takes the article id, which shareListenScore passes.
     */
    private static final String API_SNS_SHARE_LISTEN_SCORE = "/api/v1/sns/share/listen/%d/";
    private static final String API_NOTIFICATION = "/api/v1/notification/";
    /**
     * The placeholder takes the notification id, which ignoreNotification passes.
     */
    private static final String API_NOTIFICATION_IGNORE = "/api/v1/notification/%d/ignore/";
    private static final String API_NOTIFICATION_SUBSCRIPTION = "/api/v1/notification/subscription/";
    private static final String API_BROADCAST_LATEST = "/api/v1/broadcast/latest/";
    private static final String API_FEEDBACK = "/api/v1/feedback/";
    private static final String API_FEEDBACK_LATEST = "/api/v1/feedback/latest/";
    /**
     * The placeholder takes the feedback thread id. API_FEEDBACK_REPLY uses the same id.
     */
    private static final String API_FEEDBACK_DETAIL = "/api/v1/feedback/%d/";
    private static final String API_FEEDBACK_REPLY = "/api/v1/feedback/%d/reply/";
    private static final String API_SHORT_MESSAGE = "/api/v1/message/";
    /**
     * Shared by shortMessageReply (GET) and deleteShortMessage (DELETE), so the HTTP method alone
     * decides whether the thread is read or deleted.
     */
    private static final String API_SHORT_MESSAGE_DETAIL = "/api/v1/message/%d/";
    private static final String API_SHORT_MESSAGE_READ = "/api/v1/message/%d/read/";
    private static final String API_SHORT_MESSAGE_REPLY = "/api/v1/message/%d/reply/";
    private static final String API_COINS_USER_ACCOUNT = "/api/v1/coins/useraccount/";
    private static final String API_COINS_CHARGE_ALIPAY = "/api/v1/coins/charge/alipay/";
    private static final String API_MOBILE_PROMOTION = "/api/v1/mobile/promotion/";
    private static final String API_MOBILE_SHARE_IMAGE = "/api/v1/mobile/promotion/share_image/";
    /**
     * Serves getBadge with no parameters and award with u set to a user id. API_BADGE_RECEIVE adds
     * the id of a waiting badge to the deferred-award path.
     */
    private static final String API_BADGE = "/api/v1/badger/award/";
    private static final String API_BADGE_NEW = "/api/v1/badger/deferredaward/";
    private static final String API_BADGE_RECEIVE = "/api/v1/badger/deferredaward/%d/";
    /**
     * Read by points with u set to a user id.
     */
    private static final String API_POINTS = "/api/v1/points/";
    private static final String API_TEAM_DETAIL = "/api/v1/team/%d/";
    /**
     * myGroupInfo reads it without parameters and userTeam with u set to a user id.
     */
    private static final String API_TEAM_MEMBER = "/api/v1/team/member/";
    private static final String API_TEAM_NOTIFICATION = "/api/v1/team/notification/";
    /**
     * GET reads today's state and POST checks in, with note as a form field.
     */
    private static final String API_CHECKIN = "/api/v1/checkin/";
    private static final String API_CHECKIN_MAKEUP = "/api/v1/checkin/makeup/";
    /**
     * There are two placeholders: the user id first, then the check-in id, which matches
     * checkinDetail's argument order.
     */
    private static final String API_CHECKIN_DETAIL = "/api/v1/checkin/%d/%d/";
    private static final String API_CHECKIN_DIARY = "/api/v1/checkin/%d/diary/";
    /**
     * GET lists the likers with page and ipp, and POST adds a like with user_id.
     */
    private static final String API_CHECKIN_FAVOR = "/api/v1/checkin/%d/favor/";
    private static final String API_CHECKIN_COMMENT = "/api/v1/checkin/%d/comment/";
    /**
     * Both checkinList (page) and userCheckinCalendar (year, month) use this path, and only the
     * query differs.
     */
    private static final String API_CHECKIN_USER = "/api/v1/checkin/user/%d/";
    private static final String API_CHECKIN_USER_FAVORED = "/api/v1/checkin/user/%d/favored/";
    private static final String API_CHECKIN_USER_COMMENTED = "/api/v1/checkin/user/%d/commented/";
    private static final String API_CHECKIN_USER_DAYS = "/api/v1/checkin/user/%d/days/";
    private static final String API_CHECKIN_MONTH_CALENDAR_LATEST = "/api/v1/checkin/month_calendar/latest/";

    /**
     * Created lazily by getInstance. The public constructor can still make separate instances,
     * each with its own client.
     */
    private static APIClient instance;

    /**
     * One AsyncHttpClient per APIClient, so cancelRequest reaches only the requests sent through
     * this instance.
     */
    private final AsyncHttpClient mClient = new AsyncHttpClient();

    public static APIClient getInstance() {
        if (instance == null) {
            instance = new APIClient();
        }
        return instance;
    }

    public APIClient() {
        // User agent and timeout are set once here. refreshHost then fills HOST and DOMAIN at once
        // when an application context is already held.
        mClient.setUserAgent(Config.USER_AGENT);
        mClient.setTimeout(Config.TIME_OUT);
        refreshHost();
    }

    public void setCookieStore(CookieStore cookieStore) {
        // When the application context is a BaseApplication, getAbsoluteUrl installs its store
        // again before every request, so a store set here lasts only until the next request.
        mClient.setCookieStore(cookieStore);
    }

    public void cancelRequest(Context context, boolean mayInterruptIfRunning) {
        // Cancels the requests started with the same Context, and mayInterruptIfRunning also stops
        // those already in progress.
        mClient.cancelRequests(context, mayInterruptIfRunning);
    }

    protected void get(Context context, String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        // Every verb resolves its URL at call time through getAbsoluteUrl. Callers here pass null
        // params when a request has no fields.
        mClient.get(context, getAbsoluteUrl(url), params, responseHandler);
    }

    protected void post(Context context, String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        mClient.post(context, getAbsoluteUrl(url), params, responseHandler);
    }

    protected void put(Context context, String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        mClient.put(context, getAbsoluteUrl(url), params, responseHandler);
    }

    protected void delete(Context context, String url, AsyncHttpResponseHandler responseHandler) {
        // DELETE carries no parameters in this client.
        mClient.delete(context, getAbsoluteUrl(url), responseHandler);
    }

    /**
     * Reads the base URL from the settings each time, so a change on the debug screen takes
     * effect at the next request; the session is the application's cookie store.
     */
    protected String getAbsoluteUrl(String url) {
        // refreshHost runs before the join, so each request uses the base URL current at that
        // moment.
        refreshHost();
        Context context = AppContextHolder.getContext();
        // With any other context, or a null one, the client keeps whatever cookie store it already
        // had.
        if (context instanceof BaseApplication) {
            setCookieStore(((BaseApplication) context).getCookieStore());
        }
        return HttpClient.getAbsoluteUrl(url, HOST);
    }

    /**
     * HOST and DOMAIN are static, so a refresh changes them for every user of the class. When no
     * context is held yet, both keep their last values, starting from HttpClient.DEFAULT_HOST.
     */
    private static void refreshHost() {
        Context context = AppContextHolder.getContext();
        if (context != null) {
            HOST = HttpClient.getBaseUrl(context);
            // DOMAIN is derived from HOST, and Uri.getHost gives null for a string without a host
            // part.
            DOMAIN = Uri.parse(HOST).getHost();
        }
    }

    /** The signed-in user; 401 without a session. */
    public void user(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_USER, null, responseHandler);
    }

    /**
     * Username and password go as form fields of the POST. Cookies set by the answer stay in the
     * client's cookie store for later requests.
     */
    public void login(Context context, String username, String password,
            AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        post(context, API_LOGIN, params, responseHandler);
    }

    /**
     * Username, email and password go as form fields of one POST. This method does no checking of
     * them.
     */
    public void signup(Context context, String username, String email, String password,
            AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("email", email);
        params.put("password", password);
        post(context, API_SIGNUP, params, responseHandler);
    }

    /**
     * Sent as a PUT with no parameters, not a POST.
     */
    public void logout(Context context, AsyncHttpResponseHandler responseHandler) {
        put(context, API_LOGOUT, null, responseHandler);
    }

    /** The signed-in user's pending notifications. */
    public void notification(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_NOTIFICATION, null, responseHandler);
    }

    /** Marks a notification as seen, so it is no longer pending. */
    public void ignoreNotification(Context context, long id, AsyncHttpResponseHandler responseHandler) {
        // The id is a long, formatted into the path's %d.
        put(context, String.format(API_NOTIFICATION_IGNORE, id), null, responseHandler);
    }

    /** The notifications the user can subscribe to, with whether each is disabled. */
    public void subscribeNotifications(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_NOTIFICATION_SUBSCRIPTION, null, responseHandler);
    }

    /** action "on" turns the notification off (disables it), "off" turns it back on. */
    public void disableNotification(Context context, String notificationName, String action,
            AsyncHttpResponseHandler responseHandler) {
        // Both values go as form fields of a PUT to the same path that subscribeNotifications
        // reads with GET.
        RequestParams params = new RequestParams();
        params.put("notification_name", notificationName);
        params.put("action", action);
        put(context, API_NOTIFICATION_SUBSCRIPTION, params, responseHandler);
    }

    public void latestBroadcast(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_BROADCAST_LATEST, null, responseHandler);
    }

    /** The user's own feedback threads, latest first. */
    /** Same as latestBroadcast. */
    public void broadcast(Context context, AsyncHttpResponseHandler responseHandler) {
        // Delegates, so both names send the same GET and neither adds parameters.
        latestBroadcast(context, responseHandler);
    }

    /** The feedback with new replies: same as latestFeedback. */
    public void feedbackReplied(Context context, AsyncHttpResponseHandler responseHandler) {
        latestFeedback(context, responseHandler);
    }

    public void latestFeedback(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_FEEDBACK_LATEST, null, responseHandler);
    }

    /**
     * Opens a new feedback thread, with the text as the content field of a POST.
     */
    public void postFeedback(Context context, String content, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("content", content);
        post(context, API_FEEDBACK, params, responseHandler);
    }

    /** One feedback thread with its replies. */
    public void feedback(Context context, int id, AsyncHttpResponseHandler responseHandler) {
        get(context, String.format(API_FEEDBACK_DETAIL, id), null, responseHandler);
    }

    /**
     * The thread id fills the path, and the reply text goes as content.
     */
    public void feedbackReply(Context context, int id, String content,
            AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("content", content);
        post(context, String.format(API_FEEDBACK_REPLY, id), params, responseHandler);
    }

    /** The user's short-message threads. */
    public void shortMessage(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_SHORT_MESSAGE, null, responseHandler);
    }

    public void sendShortMessage(Context context, String recipient, String subject, String content,
            AsyncHttpResponseHandler responseHandler) {
        // Recipient, subject and content go as form fields. The recipient is a string sent as
        // given, not a user id.
        RequestParams params = new RequestParams();
        params.put("recipient", recipient);
        params.put("subject", subject);
        params.put("content", content);
        post(context, API_SHORT_MESSAGE, params, responseHandler);
    }

    /** One short-message thread with its replies. */
    public void shortMessageReply(Context context, long id, AsyncHttpResponseHandler responseHandler) {
        get(context, String.format(API_SHORT_MESSAGE_DETAIL, id), null, responseHandler);
    }

    public void replyShortMessage(Context context, long id, String content,
            AsyncHttpResponseHandler responseHandler) {
        // The thread id fills the path, and the reply text goes as content.
        RequestParams params = new RequestParams();
        params.put("content", content);
        post(context, String.format(API_SHORT_MESSAGE_REPLY, id), params, responseHandler);
    }

    public void readShortMessage(Context context, long id, AsyncHttpResponseHandler responseHandler) {
        // A PUT with no body marks the thread as read.
        put(context, String.format(API_SHORT_MESSAGE_READ, id), null, responseHandler);
    }

    public void deleteShortMessage(Context context, long id, AsyncHttpResponseHandler responseHandler) {
        // DELETE on the same path that shortMessageReply reads.
        delete(context, String.format(API_SHORT_MESSAGE_DETAIL, id), responseHandler);
    }

    /** The user's coins: balance, prize_balance and charge_balance. */
    public void userAccount(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_COINS_USER_ACCOUNT, null, responseHandler);
    }

    /** Creates an Alipay order for rmb yuan; the answer is the order's signed pay parameters. */
    public void chargeAlipay(Context context, float rmb, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // The amount travels as String.valueOf(float), so 10.0f is sent as "10.0" and 0.5f as
        // "0.5".
        params.put("amount", String.valueOf(rmb));
        post(context, API_COINS_CHARGE_ALIPAY, params, responseHandler);
    }

    /** The recommended Android apps. */
    public void displayAndroid(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_MOBILE_PROMOTION, null, responseHandler);
    }

    /** The badges the user has received. */
    public void getBadge(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_BADGE, null, responseHandler);
    }

    /** The badges waiting to be claimed. */
    public void getNewBadge(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_BADGE_NEW, null, responseHandler);
    }

    /** Claims a waiting badge. */
    public void receiveNewBadge(Context context, long id, AsyncHttpResponseHandler responseHandler) {
        // PUT with no body on the waiting badge's path.
        put(context, String.format(API_BADGE_RECEIVE, id), null, responseHandler);
    }

    /** A user's badges. */
    public void award(Context context, long userId, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // The user is chosen by the query parameter u. getBadge sends the same path without it,
        // for the signed-in user.
        params.put("u", String.valueOf(userId));
        get(context, API_BADGE, params, responseHandler);
    }

    /** A user's points and levels. */
    public void points(Context context, long userId, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // The user id goes as the query parameter u.
        params.put("u", String.valueOf(userId));
        get(context, API_POINTS, params, responseHandler);
    }

    /** One team. */
    public void team(Context context, long teamId, AsyncHttpResponseHandler responseHandler) {
        get(context, String.format(API_TEAM_DETAIL, teamId), null, responseHandler);
    }

    /** The signed-in user's team membership; 404 when the user has no team. */
    public void myGroupInfo(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_TEAM_MEMBER, null, responseHandler);
    }

    /** A user's team membership; 404 when the user has no team. */
    public void userTeam(Context context, long userId, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // The same path as myGroupInfo, with u naming the user whose membership is read.
        params.put("u", String.valueOf(userId));
        get(context, API_TEAM_MEMBER, params, responseHandler);
    }

    /** The teams with pending notices for the user. */
    public void groupNotification(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_TEAM_NOTIFICATION, null, responseHandler);
    }

    /** Today's check-in state. */
    public void checkin(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_CHECKIN, null, responseHandler);
    }

    /** Checks in today with a note. */
    public void checkin(Context context, String note, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // The note is the only form field of the POST.
        params.put("note", note);
        post(context, API_CHECKIN, params, responseHandler);
    }

    /** The missed days that can be made up. */
    public void checkinMakeup(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_CHECKIN_MAKEUP, null, responseHandler);
    }

    /** Makes up the check-in of a missed day (yyyy-MM-dd). */
    public void checkinMakeup(Context context, String date, String note,
            AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // The date and the note go as form fields, and the date string is sent exactly as given.
        params.put("date", date);
        params.put("note", note);
        post(context, API_CHECKIN_MAKEUP, params, responseHandler);
    }

    /**
     * Formats the user id, then the check-in id, into the path. Swapping the arguments would
     * address a different check-in.
     */
    public void checkinDetail(Context context, long userId, long checkinId,
            AsyncHttpResponseHandler responseHandler) {
        get(context, String.format(API_CHECKIN_DETAIL, userId, checkinId), null, responseHandler);
    }

    /** Writes the diary of the user's own check-in. */
    public void checkinDiary(Context context, long checkinId, String diary,
            AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // The diary text is sent as a form field of a PUT on the check-in's diary path.
        params.put("diary", diary);
        put(context, String.format(API_CHECKIN_DIARY, checkinId), params, responseHandler);
    }

    /** A page of the users who liked a check-in. */
    public void checkinFavor(Context context, int page, int pageSize, long checkinId,
            AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        // The page size is sent under the key ipp, next to page.
        params.put("ipp", String.valueOf(pageSize));
        get(context, String.format(API_CHECKIN_FAVOR, checkinId), params, responseHandler);
    }

    /** Likes a user's check-in. */
    public void checkinFavor(Context context, long checkinId, long userId,
            AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // POST with the check-in owner's user_id. The check-in id is in the path.
        params.put("user_id", String.valueOf(userId));
        post(context, String.format(API_CHECKIN_FAVOR, checkinId), params, responseHandler);
    }

    /** A page of a check-in's comments. */
    public void checkinComment(Context context, int page, long checkinId,
            AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Only page is sent, so the page size is whatever the server uses.
        params.put("page", String.valueOf(page));
        get(context, String.format(API_CHECKIN_COMMENT, checkinId), params, responseHandler);
    }

    /** Comments on a user's check-in, as a reply to toUserId when it is positive. */
    public void postCheckinComment(Context context, long userId, String comment, long checkinId,
            long toUserId, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("user_id", String.valueOf(userId));
        params.put("comment", comment);
        // For example, toUserId 0 leaves to_user_id out, while 42 adds to_user_id "42".
        if (toUserId > 0) {
            params.put("to_user_id", String.valueOf(toUserId));
        }
        post(context, String.format(API_CHECKIN_COMMENT, checkinId), params, responseHandler);
    }

    /** A page of a user's check-ins. */
    public void checkinList(Context context, long userId, int page,
            AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Only page is sent with this GET.
        params.put("page", String.valueOf(page));
        get(context, String.format(API_CHECKIN_USER, userId), params, responseHandler);
    }

    /** A page of the check-ins a user liked. */
    public void checkinFavorList(Context context, long userId, int page,
            AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Only page is sent, on the user's favored path.
        params.put("page", String.valueOf(page));
        get(context, String.format(API_CHECKIN_USER_FAVORED, userId), params, responseHandler);
    }

    /** A page of the check-ins a user commented on. */
    public void checkinCommentList(Context context, long userId, int page,
            AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Only page is sent, on the user's commented path.
        params.put("page", String.valueOf(page));
        get(context, String.format(API_CHECKIN_USER_COMMENTED, userId), params, responseHandler);
    }

    /** The month of the latest month calendar. */
    public void checkinMonthCalendarLatest(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_CHECKIN_MONTH_CALENDAR_LATEST, null, responseHandler);
    }

    /** A user's check-in days of one month. */
    public void userCheckinCalendar(Context context, long userId, int year, int month,
            AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Year and month go as plain numbers on the path checkinList uses with page. For example,
        // March is sent as month "3", without padding.
        params.put("year", String.valueOf(year));
        params.put("month", String.valueOf(month));
        get(context, String.format(API_CHECKIN_USER, userId), params, responseHandler);
    }

    /** How many days a user has checked in. */
    public void userCheckinDays(Context context, long userId, AsyncHttpResponseHandler responseHandler) {
        get(context, String.format(API_CHECKIN_USER_DAYS, userId), null, responseHandler);
    }

    /** The URL of the image shared with an app recommendation, as a JSON string. */
    public void shareImage(Context context, AsyncHttpResponseHandler responseHandler) {
        get(context, API_MOBILE_SHARE_IMAGE, null, responseHandler);
    }

    public void modifyPassword(Context context, String password, String newPassword,
            String newPasswordAgain, AsyncHttpResponseHandler responseHandler) {
        // All three values go in one PUT. This method does not compare the two new passwords.
        RequestParams params = new RequestParams();
        params.put("password", password);
        params.put("new_password", newPassword);
        params.put("new_password_again", newPasswordAgain);
        put(context, API_ACCOUNT_PASSWORD, params, responseHandler);
    }

    public void modifyMail(Context context, String password, String email,
            AsyncHttpResponseHandler responseHandler) {
        // The current password is sent with the new email in one PUT.
        RequestParams params = new RequestParams();
        params.put("password", password);
        params.put("email", email);
        put(context, API_ACCOUNT_EMAIL, params, responseHandler);
    }

    /** Answers the account: {id, nickname, avatar, username}. */
    public void modifyNickName(Context context, String nickname, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // The new nickname is the only form field of the PUT.
        params.put("nickname", nickname);
        put(context, API_ACCOUNT_NICKNAME, params, responseHandler);
    }

    /** Answers the account: {id, nickname, avatar, username}. */
    public void modifyUserName(Context context, String username, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // The new username is the only form field of the PUT.
        params.put("username", username);
        put(context, API_ACCOUNT_USERNAME, params, responseHandler);
    }

    /** Posts to the user's bound Weibo account from the server; imageUrl or shareUrl may be null. */
    public void share(Context context, String content, String imageUrl, String shareUrl,
            AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // A null imageUrl or shareUrl leaves its field out altogether rather than sending an empty
        // value, and content is always sent.
        params.put("content", content);
        if (imageUrl != null) {
            params.put("image_url", imageUrl);
        }
        if (shareUrl != null) {
            params.put("share_url", shareUrl);
        }
        post(context, API_SNS_SHARE, params, responseHandler);
    }

    public void shareCheckin(Context context, long checkinId, AsyncHttpResponseHandler responseHandler) {
        // POST with no body, where the check-in id alone in the path picks what is shared.
        post(context, String.format(API_SNS_SHARE_CHECKIN, checkinId), null, responseHandler);
    }

    public void shareListenScore(Context context, long articleId, AsyncHttpResponseHandler responseHandler) {
        // POST with no body, where the article id in the path picks the listen score to share.
        post(context, String.format(API_SNS_SHARE_LISTEN_SCORE, articleId), null, responseHandler);
    }
}
