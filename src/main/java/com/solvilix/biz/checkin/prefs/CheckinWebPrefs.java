/*
 * Reads and writes the check-in web URL under one preference key; unset reads as an empty string.
 */
package com.solvilix.biz.checkin.prefs;

import android.content.Context;

import com.solvilix.biz.common.util.PrefsUtil;

public class CheckinWebPrefs {

  public static String getCheckinWebUrl(Context context) {
    return PrefsUtil.getString(context, "key_checkin_web_url", "");
  }

  public static void setCheckinWebUrl(Context context, String url) {
    PrefsUtil.putString(context, "key_checkin_web_url", url);
  }
}
