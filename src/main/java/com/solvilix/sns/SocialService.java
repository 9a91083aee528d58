/*
 * Static helpers that post a share through the calling activity's API client and report the
 * outcome on that same activity. Each method shows the progress dialog, sends the request, and on
 * success dismisses the dialog and shows the share-success toast. A failure goes first to
 * handleCommonException; if that does not take it, a 401 opens SocialLoginActivity with an intent
 * that carries the same share data, and any other status shows the exception message. The separate
 * authentication-failure callback dismisses the dialog and shows a fixed login-timeout message.
 */
package com.solvilix.sns;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.app.BaseActivity;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;

public class SocialService {

    /**
     * Shares content with an image and no link by calling the four-argument share with a null
     * shareUrl.
     */
    public static void shareImg(final BaseActivity<?> context, final String content, final String imageUrl) {
        share(context, content, imageUrl, null);
    }

    /**
     * Shares content with a link and no image by calling the four-argument share with a null
     * imageUrl.
     */
    public static void share(final BaseActivity<?> context, final String content, final String shareUrl) {
        share(context, content, null, shareUrl);
    }

    /**
     * Either imageUrl or shareUrl may be null. Both are passed unchanged to the client and, on a
     * 401, to SocialLoginActivity.createIntent, so the login screen gets everything it needs to
     * repeat the same share.
     */
    public static void share(final BaseActivity<?> context, final String content, final String imageUrl, final String shareUrl) {
        context.showProgressDialog();
        context.getClient().share(context, content, imageUrl, shareUrl, new DataResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                context.dismissProgressDialog();
                context.showToast(R.string.share_success);
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement responseJson) {
                // handleCommonException returns true when the base activity has already dealt with
                // the error; only when it returns false is the status code examined here.
                if (!context.handleCommonException(e)) {
                    // A 401 does not show an error. It sends the user to the social login screen,
                    // which receives the original share arguments.
                    if (e.getStatusCode() == 401) {
                        Intent intent = SocialLoginActivity.createIntent(context, content, imageUrl, shareUrl);
                        context.startActivity(intent);
                    } else {
                        context.showToast(e.getMessage());
                    }
                }
            }

            @Override
            protected void onAuthenticationFailure() {
                context.dismissProgressDialog();
                // A fixed user-facing message, not taken from a string resource as the success
                // toast is.
                context.showToast("登录超时，请重新登录");
            }
        });
    }

    /**
     * Shares a check-in by id only, so on a 401 just the id is handed to createCheckinIntent for
     * the retry.
     */
    public static void shareCheckin(final BaseActivity<?> context, final long checkinId) {
        context.showProgressDialog();
        context.getClient().shareCheckin(context, checkinId, new DataResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                context.dismissProgressDialog();
                context.showToast(R.string.share_success);
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement responseJson) {
                if (!context.handleCommonException(e)) {
                    if (e.getStatusCode() == 401) {
                        Intent intent = SocialLoginActivity.createCheckinIntent(context, checkinId);
                        context.startActivity(intent);
                    } else {
                        context.showToast(e.getMessage());
                    }
                }
            }

            @Override
            protected void onAuthenticationFailure() {
                context.dismissProgressDialog();
                context.showToast("登录超时，请重新登录");
            }
        });
    }

    /**
     * Like share with a null shareUrl, except that it finishes the calling activity after a
     * successful share and after opening the login screen on a 401. Callers should be screens that
     * have no further use once the share is sent.
     */
    public static void shareRecommend(final BaseActivity<?> context, final String content, final String imageUrl) {
        context.showProgressDialog();
        context.getClient().share(context, content, imageUrl, null, new DataResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                context.dismissProgressDialog();
                context.showToast(R.string.share_success);
                // Closes the calling screen only after the toast has been queued.
                context.finish();
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement responseJson) {
                if (!context.handleCommonException(e)) {
                    if (e.getStatusCode() == 401) {
                        Intent intent = SocialLoginActivity.createRecommendIntent(context, content, imageUrl);
                        context.startActivity(intent);
                        // The calling screen is finished right after the login screen starts, so
                        // leaving the login screen does not return to it.
                        context.finish();
                    } else {
                        context.showToast(e.getMessage());
                    }
                }
            }

            @Override
            protected void onAuthenticationFailure() {
                context.dismissProgressDialog();
                context.showToast("登录超时，请重新登录");
            }
        });
    }

    /**
     * Shares a listen score by article id; a 401 passes that same id to createListenScoreIntent.
     */
    public static void shareListenScore(final BaseActivity<?> context, final long articleId) {
        context.showProgressDialog();
        context.getClient().shareListenScore(context, articleId, new DataResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JsonElement data) {
                context.dismissProgressDialog();
                context.showToast(R.string.share_success);
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement responseJson) {
                if (!context.handleCommonException(e)) {
                    if (e.getStatusCode() == 401) {
                        Intent intent = SocialLoginActivity.createListenScoreIntent(context, articleId);
                        context.startActivity(intent);
                    } else {
                        context.showToast(e.getMessage());
                    }
                }
            }

            @Override
            protected void onAuthenticationFailure() {
                context.dismissProgressDialog();
                context.showToast("登录超时，请重新登录");
            }
        });
    }
}
