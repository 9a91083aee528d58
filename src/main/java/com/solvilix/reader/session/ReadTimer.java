/*
 * Accumulates reading time per user and key: start records the clock, pause adds the time since
 * start to the total and saves it, and resume starts counting again. The total is loaded once in
 * the constructor.
 */
package com.solvilix.reader.session;

import android.content.Context;

import com.solvilix.biz.common.UserPreferences;

/**
 * Adds up reading time in milliseconds under "remain_time" + userId + key.
 */
public class ReadTimer {

    private Context context;

    private long startTime;

    private boolean running = false;

    private long userId = -1;


    private long remainTime;

    private String key = "";


    public ReadTimer(Context context, String key) {
        this.context = context;
        this.key = key;
        userId = UserPreferences.getUserId(context);
        this.remainTime = this.loadRemainTime();
    }

    public void pause() {
        if (running) {
            // Started at 1000 ms and paused at 4000 ms adds 3000.
            remainTime += System.currentTimeMillis() - startTime;
            // With userId -1 nothing is saved, though the total still grows in memory.
            if (userId != -1) {
                ReaderPrefs.putLong(context, "remain_time" + userId + this.key, this.remainTime);
            }
            running = false;
        }
    }

    public long loadRemainTime() {
        // Returns -1 when no total is stored for this user and key.
        this.remainTime = ReaderPrefs.getLong(context, "remain_time" + userId + this.key, -1);
        return this.remainTime;
    }

    public void start() {
        running = true;
        startTime = System.currentTimeMillis();
    }

    public void resume() {

        this.start();
    }
}
