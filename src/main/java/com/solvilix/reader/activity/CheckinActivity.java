/*
 * Fetches the user's check-in record from the server when the screen is created. From the record's
 * checked and finished flags it puts one of three fragments into the panel, and shows the status
 * view for two of them. The fragments call back through their holder interfaces for the note, the
 * task list and the check-in id. A successful check-in stores the new id and fetches the record
 * again, so the panel is redrawn from fresh server data. Touch dispatch hides the soft keyboard
 * when a tap ends outside a focused text field, and the home button leads to ReadActivity.
 */
package com.solvilix.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.solvilix.app.BaseFragment;
import com.solvilix.checkin.CheckedFragment;
import com.solvilix.checkin.CheckinFragment;
import com.solvilix.checkin.CheckinStatusView;
import com.solvilix.checkin.UnableCheckinFragment;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.Checkin;
import com.solvilix.reader.R;

import java.util.ArrayList;

public class CheckinActivity extends BaseActivity implements CheckedFragment.FragmentHolder,
        CheckinFragment.FragmentHolder, UnableCheckinFragment.FragmentHolder {

    /**
     * Each tag is a fragment class name, so renderPanel uses it both to find an existing fragment
     * and to instantiate a new one.
     */
    protected static final String TAG_CHECKED = CheckedFragment.class.getName();
    protected static final String TAG_UNABLE_CHECKIN = UnableCheckinFragment.class.getName();
    protected static final String TAG_CHECKIN = CheckinFragment.class.getName();

    protected CheckinStatusView mStatusView;
    /**
     * Null until the first server response arrives, which is why getUserNote and getTasks check
     * for null.
     */
    protected Checkin mCheckin;
    /**
     * Holds 0 until the record is rendered as checked or onCheckinSuccess runs.
     */
    private long checkinId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_checkin);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mStatusView = new CheckinStatusView(this, findViewById(R.id.status_view));
        // Kept hidden until a record is rendered, since the unable-to-check-in branch never calls
        // renderStatus.
        mStatusView.hide();

        checkinState();
    }

    protected void checkinState() {
        showProgressDialog();
        mClient.checkin(this, new ModelResponseHandler<Checkin>(Checkin.class) {
            @Override
            public void onSuccess(int status, Checkin model) {

                dismissProgressDialog();

                mCheckin = model;
                render();
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                dismissProgressDialog();
                handleCommonException(e);
            }
        });

    }

    protected void render() {
        // Three cases decide the panel. Checked shows the status and the checked panel. Not
        // checked but finished shows the status and the check-in form. Neither shows only the
        // unable panel and leaves the status view as it was.
        if (mCheckin.checked) {
            checkinId = mCheckin.id;
            renderChecked();
        } else {
            if (mCheckin.finished) {
                renderCheckin();
            } else {
                renderUnableCheckIn();
            }
        }
    }

    protected void renderStatus() {
        mStatusView.render(mCheckin);
        mStatusView.show();
    }

    protected void renderCheckin() {
        renderStatus();
        renderPanel(TAG_CHECKIN);
    }

    protected void renderUnableCheckIn() {
        renderPanel(TAG_UNABLE_CHECKIN);
    }

    protected void renderChecked() {
        renderStatus();
        renderPanel(TAG_CHECKED);
    }

    protected void renderPanel(String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        BaseFragment<?> f = (BaseFragment<?>) getSupportFragmentManager().findFragmentByTag(tag);
        // A missing fragment is built by reflection from the tag, so every tag must be the full
        // name of a BaseFragment subclass.
        if (f == null) {
            f = (BaseFragment<?>) Fragment.instantiate(this, tag);
        } else {
            // A fragment already on screen is only re-rendered, and the method returns before the
            // transaction is used, so no replace is committed.
            if (f.isVisible()) {
                f.render();
                return;
            }
        }
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.replace(R.id.panel, f, tag);
        ft.commit();
    }

    @Override
    public String getUserNote() {
        return mCheckin == null? null : mCheckin.userNote;
    }

    @Override
    public long getCheckinId() {
        return checkinId;
    }

    @Override
    public void onCheckinSuccess(int id) {
        checkinId = id;
        // Fetching again instead of editing mCheckin locally lets render pick the panel from the
        // server's updated flags.
        checkinState();
    }

    @Override
    public ArrayList<Checkin.Task> getTasks() {
        return mCheckin == null? null : mCheckin.tasks;
    }

    @Override
    public String getTaskName() {
        return "read";
    }

    @Override
    public void learn() {
        home();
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
    private void hideSoftKeyboard(MotionEvent ev) {
        View focusedView = getCurrentFocus();
        //表明当前焦点在EditText中
        if (focusedView != null && (focusedView instanceof EditText)) {

            //界面中EditText的位置
            int[] scrcoords = new int[2];
            focusedView.getLocationOnScreen(scrcoords);
            // Raw coordinates are screen-based, while getLeft and getRight are relative to the
            // parent. Subtracting the view's screen position and adding its left edge moves the
            // touch into the parent's space. For example, a view at screen x 100 with left 20 and
            // a tap at raw x 90 gives x 10, which lies left of the view.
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
     * 点击home的时候返回阅读页面
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent i = new Intent();
                i.setAction("com.solvilix.reader.activity.ReadActivity#ACTION_READ_AGAIN_FINISHED");
                i.setClass(this, ReadActivity.class);
                // Finishing here means going back from ReadActivity does not return to this
                // screen.
                startActivity(i);
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

}
