/*
 * Runs a subclass's perform at most once per calendar day per user, counting only runs that
 * succeed. runOncePerDay builds today's key from the year and day of year and compares it with the
 * key stored in preferences under getKey() plus the user id. On a mismatch it calls perform and
 * stores today's key only if perform returned true, so a failed run is tried again on the next
 * call.
 */
package com.solvilix.biz.stats.daily;

import android.content.Context;

import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.util.PrefsUtil;

import java.util.Calendar;

public abstract class OncePerDayTask {

    private Context context;

    public OncePerDayTask(Context context) {
        this.context = context;
    }

    public final void runOncePerDay() {
        boolean success;
        try {
            String todayKey = currentDayKey();
            String lastRunKey = lastRunKey();
            // The stored default is the empty string, which never matches a day key, so the first
            // call for a user always performs.
            if (!lastRunKey.equals(todayKey)) {
                success = perform(context);
                if (success) {
                    saveLastRunKey(todayKey);
                }
            }
        } catch (Exception e) {
            // Any exception from reading preferences or from perform is printed and swallowed, and
            // the day is then not recorded.
            e.printStackTrace();
        }
    }

    private String currentDayKey() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) + " " + calendar.get(Calendar.DAY_OF_YEAR);
    }

    private String lastRunKey() {
        long userId = UserPreferences.getUserId(context);
        String key = getKey() + userId;
        return PrefsUtil.getString(context, key, "");
    }

    private void saveLastRunKey(String dayKey) {
        long userId = UserPreferences.getUserId(context);
        String key = getKey() + userId;
        PrefsUtil.putString(context, key, dayKey);
    }

    /**
     * 执行任务
     * @return true 如果成功
     */
    public abstract boolean perform(Context context);

    /**
     * 用于保存上次执行日期记录的key
     */
    public abstract String getKey();
}
