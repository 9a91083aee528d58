/*
 * Photo step of the writing section: it shows a finished message, then hands the chosen photo's
 * URI to the upload screen.
 */
package com.solvilix.biz.exam.assistant.main.writing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solvilix.biz.exam.assistant.main.common.writing.WritingExamMetadata;
import com.solvilix.biz.exam.assistant.main.common.writing.WritingTakePhotoActivity;

/**
 * 考试助手 - 写作 - 拍照: the essay is done; a photo of it is taken or picked.
 */
public class ExamWritingTakePhotoActivity extends WritingTakePhotoActivity {

    @Override
    public String getIntroText() {
        return "写作部分已完成\n拍照上传后查看范文吧～";
    }

    @Override
    protected void onPhotoSelected(Uri uri) {
        // The URI travels as a string, so the upload screen gets it through the intent along with
        // the section's metadata.
        startActivity(ExamWritingUploadPhotoActivity.createIntent(this, metadata, uri.toString()));
        // Finishing after the launch takes this screen off the back stack, so Back from the upload
        // screen does not return to the photo step.
        finish();
    }

    public static Intent createIntent(Context context, WritingExamMetadata metadata) {
        return createIntent(context, ExamWritingTakePhotoActivity.class, metadata);
    }
}
