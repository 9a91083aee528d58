package com.solvilix.yasc;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's security library (com.solvilix.yasc), which can't be had: a working
 * replacement, not the original algorithm. AES/CBC/PKCS5Padding; the AES key is the MD5 digest
 * (16 bytes) of the key string given (UTF-8), the IV 16 random bytes made per instance. encrypt
 * and getIv answer Base64 (no line breaks); decrypt(encrypted, iv) takes the same two back, so
 * anyone holding the key string (the callers pass Yasc.getMd5(Yasc.getP(context))) can read it.
 */
public class SecurityToken {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final SecretKeySpec key;
    private final byte[] iv = new byte[16];

    public SecurityToken(String key) {
        try {
            this.key = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        new SecureRandom().nextBytes(iv);
    }

    /**
     * The IV encrypt uses, Base64.
     */
    public String getIv() {
        return Base64.encodeToString(iv, Base64.NO_WRAP);
    }

    public String encrypt(String plain) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        return Base64.encodeToString(cipher.doFinal(utf8(plain)), Base64.NO_WRAP);
    }

    public String decrypt(String encrypted, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)));
        try {
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
