/*
 * Translation-section photo step: it shows a prompt that the translation part is finished, and
 * when the inherited picker reports a photo it opens the upload screen with the same exam metadata
 * and the photo uri as a string, then finishes so back navigation skips this screen.
 */
package com.solvilix.biz.exam.assistant.main.translation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solvilix.biz.exam.assistant.main.common.writing.WritingExamMetadata;
import com.solvilix.biz.exam.assistant.main.common.writing.WritingTakePhotoActivity;

public class ExamTranslationTakePhotoActivity extends WritingTakePhotoActivity {

    @Override
    public String getIntroText() {
        return "翻译部分已完成\n拍照上传后查看范文吧～";
    }

    @Override
    protected void onPhotoSelected(Uri uri) {
        startActivity(ExamTranslationUploadPhotoActivity.createIntent(this, metadata, uri.toString()));
        finish();
    }

    public static Intent createIntent(Context context, WritingExamMetadata metadata) {
        return createIntent(context, ExamTranslationTakePhotoActivity.class, metadata);
    }
}
