/*
 * Picks one image for an exam flow, either from the device's photos or from a new camera capture,
 * and posts its uri as an ImageSelectedEvent before closing. onCreate fills a three-column grid
 * whose first cell is a take-photo entry and whose other cells are device images. A tap on that
 * entry runs takePhoto, which points the camera at a new file and starts it; onActivityResult then
 * registers the file with the media library and posts its uri. cameraUri and currentPhotoPath are
 * shared between those steps and survive recreation through the saved state. Taps on existing
 * images post only when the launch mode is 2.
 */
package com.solvilix.biz.exam.assistant.misc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.model.UploadImageInfo;
import com.solvilix.biz.common.util.CameraUtils;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.util.ImageUploader;
import com.solvilix.biz.exam.assistant.misc.event.ImageSelectedEvent;
import com.solvilix.biz.misc.adapter.UploadImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ImageSelectActivity extends SnapshotFeedbackActivity implements AdapterView.OnItemClickListener {

    private GridView gridView;

    /**
     * Camera output target, and the uri posted after a capture; while it is null, camera results
     * are dropped.
     */
    private Uri cameraUri;

    /**
     * File path of the pending capture. When set, it is used instead of cameraUri.getPath() for
     * the media library, since a FileProvider content uri's path is not a file path.
     */
    private String currentPhotoPath;

    private UploadImageAdapter adapter;
    /**
     * Grid positions map straight to indexes here, with the placeholder at index 0.
     */
    private List<UploadImageInfo> imageList = new ArrayList<>();

    /**
     * Launch mode from the intent, -1 when absent; only 2 lets a tap on an existing image return
     * it.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_exam_activity_image_select);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("所有照片");
        }

        adapter = new UploadImageAdapter(this);

        gridView = (GridView) findViewById(R.id.images);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        LinearLayout bottomView = (LinearLayout) findViewById(R.id.next_container);

        mode = getIntent().getIntExtra("mode", -1);

        bottomView.setVisibility(View.GONE);
        gridView.setNumColumns(3);

        imageList.clear();
        // for "take photo" small view.
        imageList.add(new UploadImageInfo(Uri.parse(""), false));

        boolean isDeleted;
        for (Uri uri : CameraUtils.getAllImageUris(this)) {
            isDeleted = ImageUploader.contains(uri);
            imageList.add(new UploadImageInfo(uri, isDeleted));
        }

        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the images are set once, after the grid's
                // first layout pass.
                gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                adapter.setImages(imageList);
            }
        });

        // When recreated, the camera target is rebuilt from the saved uri or path so a capture
        // finished meanwhile still has a uri. A blank path leaves cameraUri null, and
        // onActivityResult then ignores the result.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("camera_storage_path");
            String savedUri = savedInstanceState.getString("camera_uri");
            currentPhotoPath = savedInstanceState.getString("current_photo_path");
            if (StringUtils.isNotBlank(savedUri)) {
                cameraUri = Uri.parse(savedUri);
            } else if (StringUtils.isNotBlank(path)) {
                cameraUri = Uri.fromFile(new File(path));
            }
        } else {
            // On a fresh start a uri is prepared up front; takePhoto replaces it with the uri of
            // the file it creates.
            cameraUri = CameraUtils.createCameraImageUri();
        }
        // Not registered on the event bus: this screen only posts (EventBus refuses a subscriber
        // with no onEvent method).
    }

    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_white);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every menu selection is reported as handled; only home does anything.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clearCache();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraUri != null) {
            // Both the path and the full uri string are kept; onCreate prefers the string, which
            // also covers content uris.
            outState.putString("camera_storage_path", cameraUri.getPath());
            outState.putString("camera_uri", cameraUri.toString());
        }
        outState.putString("current_photo_path", currentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches takePhoto; a cancelled capture leaves the screen open.
        if (requestCode == 1 && resultCode == RESULT_OK && cameraUri
                != null) {
            // 通知媒体库更新
            CameraUtils.insertImage(this, currentPhotoPath != null ? currentPhotoPath : cameraUri.getPath());
            EventBusHelper.post(new ImageSelectedEvent(cameraUri));
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the placeholder cell, so it never reaches the image branch below.
        if (position == 0) {
            // 第一项为拍照入口，拍照结果留到onActivityResult里处理
            if (isExternalStorageMounted()) {
                takePhoto();
            } else {
                toast("无法检测到SD卡!");
            }
        } else {
            UploadImageInfo imageInfo = (UploadImageInfo) adapter.getItem(position);
            if (imageInfo != null && imageInfo.getUri() != null) {
                // Outside mode 2, a tap on an existing image does nothing and the screen stays
                // open.
                if (mode == 2) {
                    EventBusHelper.post(new ImageSelectedEvent(imageInfo.getUri()));
                    finish();
                }
            }
        }
    }

    private void takePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file is named by the current time in milliseconds and placed under Pictures on
            // external storage, so each capture gets its own name.
            File outImage = new File(Environment.getExternalStorageDirectory(),
                    "/Pictures/" + System.currentTimeMillis() + ".jpg");
            if (!outImage.getParentFile().exists()) {
                outImage.getParentFile().mkdir();
            }
            // Recorded before the camera starts so onActivityResult and the saved state can use
            // it.
            currentPhotoPath = outImage.getAbsolutePath();

            // From Android N a file uri may not be passed to another app, so a FileProvider
            // content uri with the package name as authority is used, and the camera is granted
            // read and write access to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraUri = FileProvider.getUriForFile(this, getPackageName(), outImage);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                cameraUri = Uri.fromFile(outImage);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            }

            // Matched by requestCode 1 in onActivityResult.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            // Any failure above ends in this toast, such as no camera app to handle the intent or
            // getUriForFile rejecting the file.
            toast("抱歉，你的设备不支持拍照");
        }
    }

    /**
     * 判断SD卡是否已挂载
     */
    private boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }


    public static Intent createIntent(Context context, int mode) {
        Intent i = new Intent(context, ImageSelectActivity.class);
        i.putExtra("mode", mode);
        return i;
    }
}
