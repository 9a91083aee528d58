/*
 * Hosts the end-of-reading flow, starting with FinishReadingFragment in the panel. That fragment
 * pulls the typed content, the used time and the article id through the holder methods. When it
 * reports success, the heading text changes, the content field is locked, the panel switches to
 * FinishReadingInfoFragment and isFinish is set. Setting isFinish changes what the home button
 * does. The current instance is kept in a public static field and cleared on destroy.
 */
package com.solvilix.reader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solvilix.app.BaseFragment;
import com.solvilix.reader.R;
import com.solvilix.reader.fragment.FinishReadingFragment;
import com.solvilix.reader.fragment.FinishReadingInfoFragment;

/**
 * 完成阅读Activity
 */

@SuppressLint("CommitTransaction")
public class FinishReadingActivity extends BaseActivity implements FinishReadingFragment.FragmentHolder {

    protected static final String TAG_FINISH = FinishReadingFragment.class.getName();
    protected static final String TAG_FINISH_INFO = FinishReadingInfoFragment.class.getName();

    public static FinishReadingActivity sFinishReadingActivity;

    private TextView mTextViewFinish;
    private TextView mContent;

    /**
     * Becomes true only in onFinishReadingSuccess, and onOptionsItemSelected reads it.
     */
    public boolean isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_reading);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTextViewFinish = (TextView)findViewById(R.id.text_finish);
        mContent = (TextView)findViewById(R.id.content);
        sFinishReadingActivity = this;
        randerPanel(TAG_FINISH);
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer instance's reference intact when that instance's
        // onCreate has already run before this one is destroyed.
        if (sFinishReadingActivity == this) {
            sFinishReadingActivity = null;
        }
        super.onDestroy();
    }

    private void randerPanel(String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        BaseFragment<?> f = (BaseFragment<?>) getSupportFragmentManager().findFragmentByTag(tag);
        // Tags are fragment class names, so a missing fragment is built from the tag by
        // reflection. A fragment that is already visible is only re-rendered, and the transaction
        // is dropped.
        if (f == null) {
            f = (BaseFragment<?>) Fragment.instantiate(this, tag);
        } else {
            if (f.isVisible()) {
                f.render();
                return;
            }
        }
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.replace(R.id.panel, f, tag);
        // Committed through the inherited commit helper rather than ft.commit().
        commit(ft);
    }

    @Override
    public void onFinishReadingSuccess() {
        mTextViewFinish.setText(R.string.finish_reading);
        // Clearing the hint and disabling the field leaves the submitted text on screen but no
        // longer editable.
        mContent.setHint("");
        mContent.setEnabled(false);
        randerPanel(TAG_FINISH_INFO);

        isFinish = true;
    }

    @Override
    public String getArticleContent() {
        return mContent.getText().toString();
    }

    @Override
    public int getUsedTime() {
        // Both extras default to 0 when the starting intent lacks them, and these key strings must
        // match the ones the caller puts.
        return getIntent().getIntExtra("com.solvilix.reader.activity.FinishReadingActivity#UsedTime", 0);
    }

    @Override
    public int getArticleId() {
        return getIntent().getIntExtra("com.solvilix.reader.activity.FinishReadingActivity#Id", 0);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //先隐藏键盘
        hideSoftKeyboard(ev);
        //再分发事件
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 隐藏输入法软键盘
     */
    protected void hideSoftKeyboard(MotionEvent ev) {
        View focusedView = getCurrentFocus();
        //表明当前焦点在EditText中
        if (focusedView != null && (focusedView instanceof EditText)) {

            //界面中EditText的位置
            int[] scrcoords = new int[2];
            focusedView.getLocationOnScreen(scrcoords);
            // Maps the raw screen touch into the parent's coordinates, the space getLeft and
            // getRight use, by removing the view's screen offset and adding its left and top.
            float x = ev.getRawX() + focusedView.getLeft() - scrcoords[0];
            float y = ev.getRawY() + focusedView.getTop() - scrcoords[1];
            //表明点击的是EditText之外的地方，这时应该隐藏键盘
            if (ev.getAction() == MotionEvent.ACTION_UP &&
                    (x < focusedView.getLeft() || x >= focusedView.getRight() ||
                            y < focusedView.getTop() || y > focusedView.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
    }

    /**
     * 点击home的时候，若已完成阅读则返回阅读页面
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (isFinish) {
                    Intent i = new Intent();
                    i.setAction("com.solvilix.reader.activity.ReadActivity#ACTION_READ_AGAIN_FINISHED");
                    i.setClass(this, ReadActivity.class);
                    startActivity(i);
                }
                // Before completion, home only closes this screen and returns to whatever is below
                // it. After completion, it first starts ReadActivity with the
                // ACTION_READ_AGAIN_FINISHED action.
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }



}
