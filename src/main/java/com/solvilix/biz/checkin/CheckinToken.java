/*
 * Stores a per-user check-in token and wraps it into the string sent with a check-in.
 * buildCheckinToken reads the stored token and encrypts it with a SecurityToken keyed by
 * Yasc.getMd5 of Yasc.getP. It then joins the algorithm tag, p, iv and ciphertext with colons.
 */
package com.solvilix.biz.checkin;

import android.content.Context;

import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.util.PrefsUtil;
import com.solvilix.yasc.SecurityToken;
import com.solvilix.yasc.Yasc;

import org.apache.commons.lang.StringUtils;

public class CheckinToken {

    /**
     * 返回格式如下,
     *
     *   {algorithm}:{p}:{iv}:{token}
     */
    public static String buildCheckinToken(Context context) {
        String result = "";
        try {
            String p = Yasc.getP(context);
            String key = Yasc.getMd5(p);
            SecurityToken token = new SecurityToken(key);
            String encryptedToken = token.encrypt(loadCheckinToken(context));
            // The iv is read after encrypt, from the same SecurityToken instance.
            result = "a:" + p + ":" + token.getIv() + ":" + encryptedToken;
        } catch (Exception e) {
            // Any failure leaves result empty, and CheckinFragment still sends that empty string.
            e.printStackTrace();
        }
        return result;
    }

    public static void saveCheckinToken(Context context, String token) {
        // A null context or blank token is ignored, so a stored token is never overwritten with a
        // blank one.
        if (context == null || StringUtils.isBlank(token)) {
            return;
        }
        PrefsUtil.putString(context, "checkin_token" + UserPreferences.getUserId(context), token);
    }

    private static String loadCheckinToken(Context context) {
        if (context == null) {
            return "";
        }
        // Returns an empty string for a null context or when this user has no stored token; that
        // empty string is then what gets encrypted.
        return PrefsUtil.getString(
                context, "checkin_token" + UserPreferences.getUserId(context), "");
    }

}
