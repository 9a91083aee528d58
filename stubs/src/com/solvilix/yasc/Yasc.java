package com.solvilix.yasc;

import android.content.Context;

import java.security.MessageDigest;

/**
 * Stand-in for the maker's security library (com.solvilix.yasc), which can't be had: the two
 * helpers the app calls. getP gives the value the app sends as the "p" part of its tokens (the
 * package name, which is what the callers put there elsewhere); getMd5 the lower-case hex MD5 of
 * a string, used as the SecurityToken key.
 */
public class Yasc {

    public static String getP(Context context) {
        return context.getPackageName();
    }

    public static String getMd5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
