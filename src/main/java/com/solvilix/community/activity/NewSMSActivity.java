/*
 * Screen for writing a new short message to the user named in the Intent extra. The work is
 * delegated to ShortMessageNewActivityHelper, which is built in onCreate and driven by its own
 * onCreate and by the publish menu item. Every touch first passes through hideSoftKeyboard, which
 * closes the keyboard when the user lifts a finger outside the focused text field.
 */
package com.solvilix.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solvilix.community.CommunityClient;
import com.solvilix.community.R;
import com.solvilix.notification.ShortMessageNewActivityHelper;

public class NewSMSActivity extends CommunityBaseActivity {
    private ShortMessageNewActivityHelper<CommunityClient> mSMSHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_new_sms);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.sms_title);
        // The helper must exist before onCreate is forwarded to it and before any publish, so it
        // is built here from the username extra.
        mSMSHelper = new ShortMessageNewActivityHelper<CommunityClient>(this, getIntent().getStringExtra("username"));
        mSMSHelper.onCreate(savedInstanceState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        hideSoftKeyboard(ev);
        // The touch is still dispatched normally; hiding the keyboard does not consume it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_send_sms, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The publish action sends through the helper and consumes the menu event.
        if (id == R.id.publish) {
            mSMSHelper.publish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void hideSoftKeyboard(MotionEvent ev) {
        View w = getCurrentFocus();
        if (w != null && w instanceof EditText) {
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates: with the
            // view at screen x 100 and left 20, a touch at raw x 50 gives x = 50 + 20 - 100 = -30,
            // which is left of the view and so counts as outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Only an ACTION_UP outside the field closes the keyboard, so taps inside the field
            // and the start of a gesture leave it open.
            if (ev.getAction() == MotionEvent.ACTION_UP &&
                    (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static Intent createIntent(Context context, String username) {
        Intent intent = new Intent(context, NewSMSActivity.class);
        intent.putExtra("username", username);
        return intent;
    }
}
