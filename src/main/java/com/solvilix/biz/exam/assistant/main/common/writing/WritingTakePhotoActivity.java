/*
 * Photo step of a writing exam. It shows the exam title and intro text, and a tap on the camera
 * image opens ImageSelectActivity. On Android M and later it first checks or requests the CAMERA
 * permission. The picked image arrives as an ImageSelectedEvent on the event bus rather than as an
 * activity result. For that reason the activity registers with the bus at the end of onCreate and
 * unregisters in onDestroy, and onEventMainThread passes the Uri on to onPhotoSelected.
 */
package com.solvilix.biz.exam.assistant.main.common.writing;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.base.http.Model;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.misc.ImageSelectActivity;
import com.solvilix.biz.exam.assistant.misc.event.ImageSelectedEvent;

/**
 * Subclasses supply the intro text through getIntroText and handle the picked photo in
 * onPhotoSelected. openImagePicker opens the image picker.
 */
public abstract class WritingTakePhotoActivity extends SnapshotFeedbackActivity {

    protected WritingExamMetadata metadata;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_exam_activity_base_writing_take_photo);

        // The title below reads from metadata, so it must be parsed first.
        metadata = Model.fromJson(getIntent().getStringExtra("exam_meta"), WritingExamMetadata.class);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(metadata.title);
        }

        ((TextView) findViewById(R.id.intro)).setText(getIntroText());
        ((ImageView) findViewById(R.id.take_photo)).setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                    // Devices below M grant permissions at install time, so the picker opens
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(WritingTakePhotoActivity.this,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // Request code 35 must match the check in onRequestPermissionsResult,
                            // or a grant will never open the picker.
                            ActivityCompat.requestPermissions(WritingTakePhotoActivity.this,
                                    new String[]{ Manifest.permission.CAMERA }, 35);
                        } else {
                            openImagePicker();
                        }
                    } else {
                        openImagePicker();
                    }
                }
                });

        // Events are delivered only between this registration and the unregister call in
        // onDestroy.
        EventBusHelper.register(this);
    }

    public abstract String getIntroText();

    private void openImagePicker() {
        Intent intent = ImageSelectActivity.createIntent(getApplicationContext(), 2);
        // Launched with startActivity because the chosen image comes back through
        // ImageSelectedEvent, not through onActivityResult.
        startActivity(new Intent(intent));
    }

    @Override protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_white);
    }

    @Override protected void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Only the first result is checked, since exactly one permission was requested. Other
        // request codes go to the superclass.
        if (requestCode == 35) {
            // an interrupted request delivers empty results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            } else {
                showWarningToast("授权失败");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Receives the image picked in ImageSelectActivity and passes its Uri on to the subclass
     * unchanged.
     */
    public void onEventMainThread(ImageSelectedEvent event) {
        Uri uri = event.getUri();
        onPhotoSelected(uri);
    }

    protected abstract void onPhotoSelected(Uri uri);

    /**
     * The "exam_meta" key must match the one read in onCreate.
     */
    protected static Intent createIntent(Context context, Class clazz, WritingExamMetadata metadata) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("exam_meta", Model.toJson(metadata));
        return intent;
    }
}
