/*
 * Persists one team id per signed-in user in preferences, keyed by "teamId" plus the user id, and
 * returns -1 when nothing is stored or the context is null.
 */
package com.solvilix.biz.group;

import android.content.Context;

import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.util.PrefsUtil;

public class TeamIdStore {

    public static void saveTeamId(Context context, long teamId) {
        if (context != null) {
            PrefsUtil.putLong(context, "teamId" + UserPreferences.getUserId(context), teamId);
        }
    }

    public static long loadTeamId(Context context) {
        return context != null
                ? PrefsUtil.getLong(context, "teamId" + UserPreferences.getUserId(context), -1)
                : -1;
    }

}
