package com.solvilix.biz.exam.assistant.main.reading;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.api.exam.client.ExamClient;
import com.solvilix.biz.exam.assistant.common.api.exam.model.UserExamPart;
import com.solvilix.biz.exam.assistant.main.common.answersheet.activity.MockAnswerSheetActivity;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamMetadata;
import com.solvilix.biz.exam.assistant.main.common.selection.ExamTimingActivity;

import rx.Observable;
import rx.functions.Func1;

/**
 * 考试助手 - 阅读 - 模拟考试: the clock runs for the mock's time once the server has the mock as
 * started (status 2, so it cannot be taken again); handing in or the time running out opens the
 * answer sheet with the time taken.
 */
public class ExamReadingMockTimingActivity extends ExamTimingActivity {

    static final int COUNTDOWN_SECONDS = 40 * 60;

    @Override
    protected Observable<Boolean> prepareExam() {
        return ExamClient.getInstance(this).updateMockStatus(metadata.userExamPartId, 2)
                .map(new Func1<UserExamPart, Boolean>() {
                    @Override
                    public Boolean call(UserExamPart part) {
                        return true;
                    }
                });
    }

    @Override
    protected void loadCover(ImageView cover) {
        cover.setImageResource(R.drawable.biz_exam_icon_part_type_reading);
    }

    @Override
    protected void finishExam() {
        startActivity(MockAnswerSheetActivity.createIntent(this, metadata, elapsedSeconds));
        finish();
    }

    public static Intent createIntent(Context context, ExamMetadata metadata) {
        return createIntent(context, ExamReadingMockTimingActivity.class, metadata, COUNTDOWN_SECONDS);
    }
}
