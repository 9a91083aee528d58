/*
 * Translation-section upload step: it is opened with the metadata and a photo uri and names its
 * section for the base upload flow. When that flow reports the uploaded image urls, it opens the
 * translation model-essay screen with them and the metadata, then finishes.
 */
package com.solvilix.biz.exam.assistant.main.translation;

import android.content.Context;
import android.content.Intent;

import com.solvilix.biz.exam.assistant.main.common.writing.BaseWritingUploadActivity;
import com.solvilix.biz.exam.assistant.main.common.writing.WritingExamMetadata;

import java.util.List;

/**
 * 考试助手 - 翻译 - 上传拍照结果
 */
public class ExamTranslationUploadPhotoActivity extends BaseWritingUploadActivity {


    @Override
    protected void onImagesUploaded(List<String> imageUrls) {
        startActivity(ExamTranslationModelEssayActivity.createIntent(this, examMetadata, imageUrls, false));
        finish();
    }

    @Override
    public String getSectionName() {
        return "翻译部分";
    }

    public static Intent createIntent(Context context, WritingExamMetadata metadata, String photoUri) {
        return newIntent(context, ExamTranslationUploadPhotoActivity.class, metadata, photoUri);
    }
}
