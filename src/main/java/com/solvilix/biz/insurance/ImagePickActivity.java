/*
 * Relays one image pick and has no layout of its own. onCreate builds either a camera capture
 * intent or a GET_CONTENT request for images and starts it for a result. onActivityResult turns
 * the answer into a Uri and finishes. A result that has no Uri but carries a Bitmap under the
 * "data" extra is written to the cache directory as a JPEG, and its file Uri is returned instead.
 */
package com.solvilix.biz.insurance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks one image, from the camera or the device's images, for the insurance screens: it answers
 * RESULT_IMAGE with the image's Uri in the "image_uri" extra, or RESULT_CANCELED.
 */
public class ImagePickActivity extends Activity {

    /**
     * A custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), that callers
     * check for.
     */
    public static final int RESULT_IMAGE = 34;

    private static final int REQUEST_PICK = 1;

    public static Intent createIntent(Context context, boolean camera) {
        Intent intent = new Intent(context, ImagePickActivity.class);
        intent.putExtra("camera", camera);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the picker has already been started, so it is not launched again; its
        // result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent pick;
        if (getIntent().getBooleanExtra("camera", false)) {
            pick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
        }
        // With no app to handle the request, the screen finishes without setting a result, which
        // the caller receives as RESULT_CANCELED.
        if (pick.resolveActivity(getPackageManager()) == null) {
            finish();
            return;
        }
        startActivityForResult(pick, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        if (resultCode == RESULT_OK && data != null) {
            uri = data.getData();
            // A camera may return only a small Bitmap under "data" instead of a Uri.
            Object thumbnail = data.getExtras() != null ? data.getExtras().get("data") : null;
            if (uri == null && thumbnail instanceof Bitmap) {
                uri = save((Bitmap) thumbnail);
            }
        }
        // Without a Uri the result stays at its default, RESULT_CANCELED.
        if (uri != null) {
            setResult(RESULT_IMAGE, new Intent().putExtra("image_uri", uri));
        }
        finish();
    }

    /** A camera that hands back only a thumbnail: it is kept as a file to upload. */
    private Uri save(Bitmap bitmap) {
        // Named by the current time in milliseconds, so each save goes to its own file in the
        // app's cache.
        File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as JPEG at quality 90; an IOException returns null, which ends as
            // RESULT_CANCELED.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }
}
