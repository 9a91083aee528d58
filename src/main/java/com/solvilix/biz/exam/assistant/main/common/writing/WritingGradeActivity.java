/*
 * Screen where the user enters a score for a writing section and uploads it. onCreate reads the
 * metadata, image URLs and full mark from the extras that createIntent writes, shows the full mark
 * and wires the submit button to submitScore. submitScore checks the text and sends the score
 * through ExamClient on an io thread. On success it posts update events, hides the loading
 * indicator and calls the subclass's onScoreSubmitted.
 */
package com.solvilix.biz.exam.assistant.main.common.writing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.exam.assistant.R;
import com.solvilix.biz.exam.assistant.common.api.exam.client.ExamClient;
import com.solvilix.biz.exam.assistant.main.common.CommonUpdateEvent;
import com.solvilix.biz.exam.assistant.main.common.writing.module.DefaultWritingUploadActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * 填写算分页面
 */
public abstract class WritingGradeActivity extends SnapshotFeedbackActivity {

    protected WritingExamMetadata metadata;

    private float totalScore;

    protected List<String> imageUrls = new ArrayList<>();

    private EditText scoreInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_exam_activity_base_writing_grade);

        // getGradeTitle runs before metadata is parsed, so overrides must not rely on metadata at
        // this point.
        setTitle(getGradeTitle());

        metadata = Model.fromJson(getIntent().getStringExtra("exam_meta"), WritingExamMetadata.class);
        imageUrls =
                Model.fromJsonToList(getIntent().getStringExtra("image_urls"), String.class);

        // Defaults to 0 when the extra is absent, and then any score above 0 is rejected. The full
        // mark is truncated for display only, so a full mark of 25.5 shows as 25 but a score of
        // 25.5 is still accepted.
        totalScore = getIntent().getFloatExtra("total_score", 0);

        ((TextView) findViewById(R.id.total_score)).setText(
                String.format(Locale.US, "（满分为%d分）", (int) totalScore));

        // Kept as a field so the click listener reads the text at the moment of the tap, not at
        // creation.
        scoreInput = (EditText) findViewById(R.id.edit_score);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The text is trimmed, so input made only of spaces counts as blank in
                // submitScore.
                String score = scoreInput.getText().toString().trim();
                submitScore(metadata.sectionId, score);
            }
        });
    }

    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_white);
    }

    public abstract String getGradeTitle();

    public abstract void onScoreSubmitted();


    private void submitScore(String sectionId, String scoreText) {
        // A blank entry gets its own prompt and sends no request.
        if (StringUtils.isBlank(scoreText)) {
            showWarningToast("请输入分数");
        } else {
            float score;
            try {
                // A parse failure shows the same warning as an out-of-range score and returns
                // before any request is made.
                score = Float.valueOf(scoreText);
            } catch (NumberFormatException e) {
                showWarningToast("请输入正确分数");
                return;
            }
            // Both bounds are inclusive. With a full mark of 30, both 0 and 30 are accepted, while
            // 30.5 and -1 are rejected.
            if (score < 0 || score > totalScore) {
                showWarningToast("请输入正确分数");
            } else {
                showLoading();
                // The request is tied to the activity's DESTROY event, so callbacks stop once the
                // activity is destroyed. It runs on the io scheduler and its results come back on
                // the main thread, so the handlers can touch views.
                ExamClient.getInstance(this)
                        .uploadWritingGrade(sectionId, score)
                        .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new SBRespHandler<JsonElement>() {

                            @Override
                            public void onSuccess(JsonElement data) {
                                showSuccessToast("提交成功");
                                // Listeners of CommonUpdateEvent and DefaultWritingUploadActivity
                                // are notified before the loading indicator goes away and
                                // onScoreSubmitted runs.
                                EventBusHelper.post(new CommonUpdateEvent());
                                EventBusHelper.post(new DefaultWritingUploadActivity());
                                dismissLoading();
                                onScoreSubmitted();
                            }

                            @Override
                            public void onFailure(RespException error) {
                                // handleException gets the first chance at the error. Only when it
                                // returns false is the raw message shown as an error toast.
                                if (!handleException(error)) {
                                    showErrorToast(error.getMessage());
                                }
                            }
                        });
            }
        }
    }

    /**
     * The extra keys and types written here must match those that onCreate reads: JSON for the
     * metadata and URLs, and a float for the full mark.
     */
    protected static Intent createIntent(Context context, Class clazz,
            WritingExamMetadata metadata, List<String> urls, float totalScore) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("exam_meta", Model.toJson(metadata));
        intent.putExtra("image_urls", Model.toJson(urls));
        intent.putExtra("total_score", totalScore);
        return intent;
    }
}
