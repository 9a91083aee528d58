/*
 * Debug screen for hot patches, with four buttons. One applies a signed patch file from the root
 * of external storage through Beta.applyTinkerPatch, one cleans any installed patch, and one kills
 * the app's own process so the next launch loads the current patch state. The fourth shows the
 * load state in a dialog. Each button works on its own; nothing is shared between them but the
 * Tinker instance for this application.
 */
package com.solvilix.biz.misc.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

public class TinkerDebugActiviey extends SnapshotFeedbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_tinker_debug);
        getSupportActionBar().setTitle("Tinker 补丁测试页面");
        // load patch
        Button loadPatch = (Button) this.findViewById(R.id.load_patch);
        loadPatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file must already sit at this fixed path under the external storage root; no
                // check is made that it exists.
                String patchFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/patch_signed_7zip.apk";
                Beta.applyTinkerPatch(getApplicationContext(), patchFilePath);

            }
        });
        // clean patch
        Button cleanPatch = (Button) this.findViewById(R.id.clean_patch);
        cleanPatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the installed patch files; the running code keeps the loaded patch until
                // the process restarts.
                Tinker.with(getApplicationContext()).cleanPatch();
            }
        });
        // kill self
        Button kill_self = (Button) this.findViewById(R.id.kill_self);
        kill_self.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends only this app's process, with no cleanup or activity callbacks.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        // show information
        final Button showInfo = (Button) this.findViewById(R.id.show_info);
        showInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo();
            }
        });
    }

    /**
     * Shows the current patch state in a dialog.
     */
    public boolean showInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        Tinker tinker = Tinker.with(this);
        // Loaded case reads TINKER_ID and patchMessage from the patch's package config and adds
        // ROM space used; otherwise only the TINKER_ID from the manifest is available.
        if (tinker.isTinkerLoaded()) {
            stringBuilder.append(String.format("[patch is loaded] \n"));
            stringBuilder.append(String.format("[TINKER_ID] %s \n", tinker.getTinkerLoadResultIfPresent().getPackageConfigByName("TINKER_ID")));
            stringBuilder.append(String.format("[packageConfig patchMessage] %s \n", tinker.getTinkerLoadResultIfPresent().getPackageConfigByName("patchMessage")));
            // %d needs an integral value, which getTinkerRomSpace supplies, and the value is
            // labelled in kilobytes.
            stringBuilder.append(String.format("[TINKER_ID Rom Space] %d k \n", tinker.getTinkerRomSpace()));
        } else {
            stringBuilder.append(String.format("[patch is not loaded] \n"));
            stringBuilder.append(String.format("[TINKER_ID] %s \n", ShareTinkerInternals.getManifestTinkerID(getApplicationContext())));
        }
        TextView textView = new TextView(this);
        textView.setText(stringBuilder);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // 0xff000000 is opaque black (alpha ff), so the text stays readable on the dialog
        // background.
        textView.setTextColor(0xff000000);
        textView.setTypeface(Typeface.MONOSPACE);
        // setPadding takes pixels, so this is 16 px, not 16 dp.
        final int padding = 16;
        textView.setPadding(padding, padding, padding, padding);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelable, so back or an outside tap closes the info dialog.
        builder.setCancelable(true);
        builder.setView(textView);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Always returns true; the button listener ignores the result.
        return true;
    }
}
