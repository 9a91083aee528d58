/*
 * Stores the share type per user by appending the user id to the key; sharing counts as enabled
 * only when the stored value is 1, default 0.
 */
package com.solvilix.biz.checkin.prefs;

import android.content.Context;

import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.util.PrefsUtil;

public class ShareTypePrefs {

  public static boolean isShareEnabled(Context context) {
    return PrefsUtil.getInt(context,
        "share_type_key" + UserPreferences.getUserIdOrEmpty(context), 0) == 1;
  }

  public static void setShareType(Context context, int type) {
    PrefsUtil.putInt(context,
        "share_type_key" + UserPreferences.getUserIdOrEmpty(context), type);
  }
}
