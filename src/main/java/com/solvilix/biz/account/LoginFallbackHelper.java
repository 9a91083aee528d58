package com.solvilix.biz.account;

import android.content.Context;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.solvilix.api.account.AccountApi;
import com.solvilix.base.http.cookiestore.CookieSyncManager;
import com.solvilix.base.http.cookiestore.PersistentCookieStore;
import com.solvilix.biz.common.api.service.DAccountService;
import com.solvilix.biz.common.preference.SharedPreferencesBuilder;
import com.solvilix.biz.common.model.User;

import org.apache.commons.lang.StringUtils;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.functions.Func1;

public class LoginFallbackHelper {

    /**
     * save username and password used for automatic re-login
     */
    public static void saveMagicNumber(Context context, String username, String password) {
        new SharedPreferencesBuilder.Builder(context)
                .name("solvilix_magic_number")
                .build()
                .edit()
                .begin()
                .putString("auto_magic_key", username)
                .putString("auto_magic_value", password)
                .save();
    }

    /**
     * clear saved username and password
     */
    public static void clearMagicNumber(Context context) {
        new SharedPreferencesBuilder.Builder(context)
                .name("solvilix_magic_number")
                .build()
                .edit()
                .begin()
                .remove("auto_magic_key")
                .remove("auto_magic_value")
                .save();
    }

    /**
     * load saved username and password
     */
    private static Pair<String, String> loadMagicNumber(Context context) {
        SharedPreferencesBuilder preferences = new SharedPreferencesBuilder.Builder(context)
                .name("solvilix_magic_number")
                .build();
        String username = preferences.getString("auto_magic_key", "");
        String password = preferences.getString("auto_magic_value", "");
        return new Pair<>(username, password);
    }

    /**
     * a function wrapper can use as Observable.onErrorResumeNext()
     * on HttpException with code 401: unauthorized, logs in again with the saved
     * username and password and reloads the user; otherwise, or if that login
     * fails, the original error is passed on
     */
    public static Func1<Throwable, Observable<? extends User>> autoLoginOnUnauthorized(
            final Context context) {
        return new Func1<Throwable, Observable<? extends User>>() {
            @Override
            public Observable<? extends User> call(final Throwable error) {
                // username and password from cache
                Pair<String, String> cache = loadMagicNumber(context);

                if (StringUtils.isEmpty(cache.first) || StringUtils.isEmpty(cache.second)) {
                    return Observable.error(error);
                }

                if (!isUnauthorized(error)) {
                    return Observable.error(error);
                }

                // auto login and update user info
                return AccountApi.getInstance(context)
                        .login(cache.first, cache.second, "")
                        .flatMap(new Func1<JsonElement, Observable<User>>() {
                            @Override
                            public Observable<User> call(JsonElement jsonObject) {
                                // successfully login, then update user
                                return DAccountService.getInstance(context).getUserInfo();
                            }
                        })
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends User>>() {
                            @Override
                            public Observable<? extends User> call(Throwable retryError) {
                                // login failed, clear password and throw the origin error
                                clearMagicNumber(context);
                                return Observable.error(error);
                            }
                        });
            }
        };
    }

    /**
     * a function wrapper can use as Observable.onErrorResumeNext()
     * on HttpException with code 401: unauthorized, uses the auth token saved by
     * the Words app and reloads the user; otherwise the original error is passed on
     */
    public static Func1<Throwable, Observable<? extends User>> refreshSessionOnUnauthorized(
            final Context context) {
        return new Func1<Throwable, Observable<? extends User>>() {
            @Override
            public Observable<? extends User> call(final Throwable error) {
                if (!isUnauthorized(error)) {
                    return Observable.error(error);
                }
                // read the auth token saved by Words
                final String tokenFromWords = readTokenFromWords(context);
                if (StringUtils.isEmpty(tokenFromWords)) {
                    // no token from Words
                    return Observable.error(error);
                }

                // refresh cookie and try again
                CookieSyncManager.saveAuthToken(context, tokenFromWords);

                return DAccountService.getInstance(context)
                        .getUserInfo()
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends User>>() {
                            @Override
                            public Observable<? extends User> call(Throwable retryError) {
                                if (isBadRequest(retryError)) {
                                    // 请求400，把所有cookie删除
                                    PersistentCookieStore.getInstance(context).removeAll();
                                }
                                return Observable.error(error);
                            }
                        });
            }
        };
    }

    /**
     * check whether 401 unauthorized occurred
     */
    private static boolean isUnauthorized(Throwable e) {
        return e instanceof HttpException && ((HttpException) e).code() == 401;
    }

    /**
     * check whether 400 bad request occurred
     */
    private static boolean isBadRequest(Throwable e) {
        return e instanceof HttpException && ((HttpException) e).code() == 400;
    }

    private static String readTokenFromWords(Context context) {
        String authToken = "";
        try {
            final Context wordsContext = context.createPackageContext("com.solvilix.words", Context.CONTEXT_IGNORE_SECURITY);
            authToken = AuthTokenCache.getAuthToken(wordsContext);
        } catch (Exception ignored) {
        }
        return authToken;
    }
}
