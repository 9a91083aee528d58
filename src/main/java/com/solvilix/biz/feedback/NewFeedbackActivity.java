package com.solvilix.biz.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizActivity;
import com.solvilix.biz.common.api.service.FeedbackService;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.model.FeedbackCategory;
import com.solvilix.biz.common.model.FeedbackInfo;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.File;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 写新的反馈: pick a type, write the text and send it. Opened from the graffiti editor with the
 * saved screenshot and the name of the screen it was taken on, or with neither from the feedback
 * and help screens.
 */
public class NewFeedbackActivity extends BizActivity implements View.OnClickListener {

    private IndicatorWrapper indicator;
    private FeedbackTypePicker typePicker;
    private EditText contentView;
    private View submitButton;

    private Uri imageUri;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_new_feedback);

        imageUri = getIntent().getParcelableExtra(KEY_URI);
        from = getIntent().getStringExtra(KEY_FROM);

        indicator = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        typePicker = new FeedbackTypePicker((ViewGroup) findViewById(R.id.biz_new_feedback_types));
        contentView = (EditText) findViewById(R.id.biz_new_feedback_content);
        submitButton = findViewById(R.id.biz_new_feedback_submit);
        submitButton.setOnClickListener(this);

        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadTypes();
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.biz_new_feedback_image);
        if (imageUri != null) {
            imageView.setVisibility(View.VISIBLE);
            // The graffiti editor always saves to the same file, so its modification time keeps
            // Glide from showing an earlier drawing.
            File file = new File(imageUri.getPath());
            Glide.with(this).load(imageUri)
                    .signature(new StringSignature(String.valueOf(file.lastModified())))
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        loadTypes();
    }

    @Override
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_base);
    }

    // The types come from the server's feedback constants; nothing can be sent until they load.
    private void loadTypes() {
        indicator.showLoading();
        submitButton.setEnabled(false);
        FeedbackService.getInstance(this).getFeedbackCategory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<FeedbackCategory>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<FeedbackCategory>() {
                    @Override
                    public void onSuccess(FeedbackCategory category) {
                        typePicker.setFeedbackTypes(category.feedbackTypes);
                        submitButton.setEnabled(true);
                        indicator.hideLoading();
                    }

                    @Override
                    public void onFailure(RespException e) {
                        indicator.showFailure();
                        if (!handleException(e)) {
                            toast(e.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            submit();
        }
    }

    private void submit() {
        long type = typePicker.getSelectedId();
        String content = StringUtils.trimToEmpty(contentView.getText().toString());
        if (type == -1) {
            toast("请选择反馈类型");
            return;
        }
        if (content.length() == 0) {
            toast("请输入反馈内容");
            return;
        }

        showLoading("正在提交...");
        FeedbackService.getInstance(this).createFeedback(type, content, from)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<FeedbackInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<FeedbackInfo>() {
                    @Override
                    public void onSuccess(FeedbackInfo info) {
                        dismissLoading();
                        toast("反馈已提交，感谢你的反馈");
                        finish();
                    }

                    @Override
                    public void onFailure(RespException e) {
                        // The text stays, so the user can send it again. The server's refusal
                        // message is shown as it is.
                        if (!handleException(e)) {
                            toast(e.getMessage());
                        }
                    }
                });
    }

    final static String KEY_URI = "uri";

    final static String KEY_FROM = "from";

    /**
     * uri is the image to show with the feedback, from is the name of the screen the feedback is
     * about; both may be null.
     */
    public static Intent createIntent(Context context, Uri uri, String from) {
        Intent intent = new Intent(context, NewFeedbackActivity.class);
        intent.putExtra(KEY_URI, uri);
        intent.putExtra(KEY_FROM, from);
        return intent;
    }
}
