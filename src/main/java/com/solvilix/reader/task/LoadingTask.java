/*
 * Clears the audio and flex caches on a background thread while a number dialog shows timer-driven
 * progress that does not track the deletion. onPreExecute starts a countdown and shows the dialog;
 * each tick adds 10 and publishes it, doInBackground deletes, and onPostExecute cancels the timer,
 * sets 100 and dismisses.
 */
package com.solvilix.reader.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.solvilix.biz.common.util.FileUtils;
import com.solvilix.biz.flex.FlexUtils;
import com.solvilix.reader.AudioCache;
import com.solvilix.reader.view.NumberProcessDialog;

public class LoadingTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private CountDownTimer timer;
    private int progress = 0;
    private NumberProcessDialog dialog;


    public LoadingTask(Context context) {
        this.context = context;
        dialog = new NumberProcessDialog(context);
        // 15 s in all with a tick every 1.5 s, so about ten ticks bring progress near 100 if the
        // work runs that long.
        timer = new CountDownTimer(15000, 1500) {

            @Override
            public void onTick(long millisUntilFinished) {
                progress += 10;
                publishProgress(progress);
            }

            @Override
            public void onFinish() {
            }
        };
    }

    /**
     * 在子线程中运行方法，一般用于处理耗时任务
     */
    protected String prepareResources(String... params) {
        // Any exception from the deletion is ignored, and the result is always null.
        try {
            FileUtils.deleteDirectoryContents(AudioCache.getAudioDir());
            FileUtils.deleteDirectoryContents(FlexUtils.getCacheDir(context));
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected String doInBackground(String... params) {
        return prepareResources(params);
    }

    protected void updateProgress(Integer... progress) {
        int i = progress[0];
        // Values of 100 or more are left to onLoadComplete, which sets 100 itself.
        if (i < 100) {
            dialog.setProgress(i);
        }
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }

    /**
     * 在主线程中运行
     */
    @Override
    protected void onPreExecute() {
        timer.start();
        dialog.show();
        super.onPreExecute();
    }

    protected void onLoadComplete(String result) {
        timer.cancel();
        dialog.setProgress(100);
        dialog.dismiss();
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecute(String result) {
        onLoadComplete(result);
    }
}
