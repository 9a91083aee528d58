package com.solvilix.biz.account;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.solvilix.R;

public class VerifyCodeCountDownTimer extends CountDownTimer {

    private Button button;
    private Context context;

    public VerifyCodeCountDownTimer(long millisInFuture, long countDownInterval, Button
            button, Context context) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        setButtonState(false);
        button.setText(String.format("%s s后重发", millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        button.setText("获取验证码");
        setButtonState(true);
    }

    private void setButtonState(boolean state) {
        if (state) {
            button.setEnabled(true);
            button.setTextColor(context.getResources().getColor(R.color.color_base_button_normal));
        } else {
            button.setEnabled(false);
            button.setTextColor(context.getResources().getColor(R.color.color_bbb_gray));
        }
    }
}
