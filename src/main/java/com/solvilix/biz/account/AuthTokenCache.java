package com.solvilix.biz.account;

import android.content.Context;

import com.solvilix.base.http.Model;
import com.solvilix.yasc.SecurityToken;
import com.solvilix.yasc.Yasc;

import org.apache.commons.lang.StringUtils;

public class AuthTokenCache {

    public static String getAuthToken(Context context) {
        try {
            String json = readPref(context, "auth_token_info", "");
            if (StringUtils.isNotBlank(json)) {
                EncryptTokenInfo tokenInfo = Model.fromJson(json, EncryptTokenInfo.class);
                return new SecurityToken(Yasc.getMd5(Yasc.getP(context))).decrypt(tokenInfo.getEncryptedStr(), tokenInfo.getIv());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String readPref(Context context, String key, String defValue) {
        if (context != null) {
            return context.getSharedPreferences("solvilix_auth", Context.MODE_PRIVATE)
                    .getString(key, defValue);
        } else {
            return defValue;
        }
    }

    private static class EncryptTokenInfo extends Model {

        private String encryptedStr;
        private String iv;

        private EncryptTokenInfo(String encryptedStr, String iv) {
            this.encryptedStr = encryptedStr;
            this.iv = iv;
        }

        public String getEncryptedStr() {
            return encryptedStr;
        }

        public String getIv() {
            return iv;
        }
    }
}
