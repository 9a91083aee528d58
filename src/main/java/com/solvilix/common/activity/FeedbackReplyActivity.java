/*
 * Shows one feedback thread through FeedbackReplyActivityHelper, which this class sets up with its
 * row layout and drives from onCreate and the reply button. The start intent carries the feedback
 * id and a status, and status 2 hides the reply footer. A touch outside the footer closes the soft
 * keyboard.
 */
package com.solvilix.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.solvilix.R;
import com.solvilix.http.APIClient;
import com.solvilix.notification.FeedbackReplyActivityHelper;
import com.solvilix.util.Misc;

public class FeedbackReplyActivity extends CommonBaseActivity {

    /**
     * Created in onCreate, so reply works only after onCreate has run.
     */
    FeedbackReplyActivityHelper<APIClient> mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_reply_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing status defaults to 0, which keeps the footer visible.
        if (getIntent().getIntExtra("status", 0) == 2) {
            // 已经结束了。
            findViewById(R.id.footer).setVisibility(View.INVISIBLE);
        }

        mHelper = new FeedbackReplyActivityHelper<APIClient>(this) {
            @Override
            public int getListItemLayout() {
                return R.layout.feedback_reply_item;
            }
        };

        mHelper.onCreate(savedInstanceState);
    }

    /**
     * Wired as a click handler; the tapped view is used to hide the keyboard after sending.
     */
    public void reply(View v) {
        mHelper.reply();
        Misc.forceHideSoftKeyboard(getApplicationContext(), v);
    }

    public static void start(Context context, int id, int status) {
        Intent i = new Intent(context, FeedbackReplyActivity.class);
        i.putExtra("FEEDBACK_ID", id);
        i.putExtra("status", status);
        context.startActivity(i);
    }

    //收起键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            float x = ev.getX();
            float y = ev.getY();
            int[] location = {0,0};
            View v = findViewById(R.id.footer);
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch on the edge counts as outside. Example: a
            // footer with left 0 and width 720 treats x = 0 as outside and hides the keyboard.
            if (!(x > left && x < right && y > top && y < bottom)) {
                // 按下的位置不在底部输入栏内时收起键盘。
                Misc.forceHideSoftKeyboard(getApplicationContext(), v);
            }
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(ev);
    }
}
