package com.solvilix.biz.account.forgetpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;

public class ResetPasswordSuccessActivity extends SnapshotFeedbackActivity {

    public static String EXTRA_TYPE = "phone_or_email";
    public static String EXTRA_EMAIL_INFO = "email_info";

    public static String TYPE_PHONE = "phone";
    public static String TYPE_EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_reset_password_success);

        ImageView imageView = (ImageView) findViewById(R.id.success_type_img);
        TextView title_typeView = (TextView) findViewById(R.id.phone_or_email);
        TextView recover_infoView = (TextView) findViewById(R.id.show_recover_info);
        TextView recover_infoViewMore = (TextView) findViewById(R.id.show_recover_info_more);
        Intent intent = getIntent();
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (TYPE_EMAIL.equals(type)) {
            imageView.setBackgroundResource(R.drawable.biz_img_email);
            title_typeView.setText(R.string.biz_text_email_info);
            String emailInfo = intent.getStringExtra(EXTRA_EMAIL_INFO);
            recover_infoView.setText(emailInfo);
            recover_infoViewMore.setText(R.string.biz_text_email_check);
        } else {
            imageView.setBackgroundResource(R.drawable.biz_img_password_lock);
            title_typeView.setText(R.string.biz_text_phone_info);
            recover_infoView.setText(R.string.biz_text_phone_check);
            recover_infoViewMore.setText("");
        }
    }

    public static Intent createEmailIntent(Context context, String emailInfo) {
        Intent intent = new Intent(context, ResetPasswordSuccessActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_EMAIL);
        intent.putExtra(EXTRA_EMAIL_INFO, emailInfo);
        return intent;
    }

    public static Intent createPhoneIntent(Context context) {
        Intent intent = new Intent(context, ResetPasswordSuccessActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_PHONE);
        return intent;
    }
}
