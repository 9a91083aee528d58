/*
 * Times the writing section and shows the composition icon as its cover. When timing ends, it
 * moves on to the photo step and replaces itself with it.
 */
package com.solvilix.biz.exam.assistant.main.writing;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.main.common.writing.WritingExamMetadata;
import com.solvilix.biz.exam.assistant.main.common.writing.WritingTimingActivity;

/**
 * 考试助手 - 写作 - 计时: the essay's timer; when it runs out or is ended, the photo step follows.
 */
public class ExamWritingTimingActivity extends WritingTimingActivity {

    @Override
    protected void onTimingFinished() {
        // FLAG_FORCE_NOT_FULLSCREEN is passed as both value and mask, so only that bit changes and
        // the window is forced out of full-screen before the next screen starts.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        startActivity(ExamWritingTakePhotoActivity.createIntent(this, metadata));
        // Finishing here means Back from the photo step cannot reopen a timer that has already
        // ended.
        finish();
    }

    @Override
    protected void loadCover(ImageView view) {
        view.setImageResource(R.drawable.biz_exam_icon_part_type_composition);
    }

    public static Intent createIntent(Context context, WritingExamMetadata metadata) {
        return createIntent(context, ExamWritingTimingActivity.class, metadata);
    }
}
