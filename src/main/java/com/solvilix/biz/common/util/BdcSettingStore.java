package com.solvilix.biz.common.util;

import android.content.Context;

import com.solvilix.biz.common.app.PronounceMode;

/**
 * The word-study settings kept on the device.
 */
public class BdcSettingStore {

    private static final String KEY_PLAY_MODE = "bdc_play_mode";

    /**
     * The accent words are pronounced in; US until the user picks another.
     */
    public static PronounceMode getPlayMode(Context context) {
        String mode = PrefsUtil.getString(context, KEY_PLAY_MODE, PronounceMode.US.name());
        try {
            return PronounceMode.valueOf(mode);
        } catch (IllegalArgumentException e) {
            return PronounceMode.US;
        }
    }
}
