/*
 * Uploads the writing photo through the shared upload screen under the writing section's label.
 * Once the images are stored, it opens the model essay with their URLs and closes itself.
 */
package com.solvilix.biz.exam.assistant.main.writing;

import android.content.Context;
import android.content.Intent;

import com.solvilix.biz.exam.assistant.main.common.writing.BaseWritingUploadActivity;
import com.solvilix.biz.exam.assistant.main.common.writing.WritingExamMetadata;

import java.util.List;

/**
 * 考试助手 - 写作 - 上传拍照结果: once uploaded, the model essay opens in this screen's place.
 */
public class ExamWritingUploadPhotoActivity extends BaseWritingUploadActivity {

    @Override
    protected void onImagesUploaded(List<String> imageUrls) {
        // The URL list goes unchanged to the model essay, which later hands it to the grade
        // screen.
        startActivity(ExamWritingModelEssayActivity.createIntent(this, examMetadata, imageUrls));
        finish();
    }

    @Override
    public String getSectionName() {
        // Section label the base upload screen asks for; this one names the writing part.
        return "写作部分";
    }

    public static Intent createIntent(Context context, WritingExamMetadata metadata, String photoUri) {
        return newIntent(context, ExamWritingUploadPhotoActivity.class, metadata, photoUri);
    }
}
