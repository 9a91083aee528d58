/*
 * Translation-section timer screen: the inherited timing flow shows the translation cover, and on
 * completion this screen leaves fullscreen, opens the photo step with the same metadata and
 * finishes itself.
 */
package com.solvilix.biz.exam.assistant.main.translation;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.main.common.writing.WritingExamMetadata;
import com.solvilix.biz.exam.assistant.main.common.writing.WritingTimingActivity;

public class ExamTranslationTimingActivity extends WritingTimingActivity {
    @Override
    protected void onTimingFinished() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        startActivity(ExamTranslationTakePhotoActivity.createIntent(this, metadata));
        finish();
    }

    @Override
    protected void loadCover(ImageView view) {
        view.setImageResource(R.drawable.biz_exam_icon_translation_timing);
    }

    /**
     * Builds the launch intent through the base builder with this class as the target, so callers
     * get the translation variant of the timer.
     */
    public static Intent createIntent(Context context, WritingExamMetadata metadata) {
        return createIntent(context, ExamTranslationTimingActivity.class, metadata);
    }

}
