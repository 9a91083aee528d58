/*
 * Shows a dialog built from the download-audio layout that the back key cannot cancel, and holds
 * it so the caller can close it later. Calling show again first dismisses any dialog still held,
 * so one instance keeps at most one open.
 */
package com.solvilix.biz.exam.assistant.main.common.audiodownload;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import com.solvilix.biz.exam.assistant.R;

public class DownloadAudioDialog {

    AlertDialog dialog = null;

    public void show(Context context) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(LayoutInflater.from(context).inflate(R.layout.biz_exam_layout_download_audio_dialog, null));
        builder.setCancelable(false);
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
