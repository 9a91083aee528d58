/*
 * Edits the diary text attached to one check-in and sends it to the server. A caller builds the
 * launch intent with createIntent, passing the check-in id and any existing diary. onCreate trims
 * that diary, shows it and puts the cursor at its end. The send action runs diary(), which rejects
 * unchanged or blank text and otherwise posts the trimmed text. On success the activity returns
 * the new text under RESULT_KEY_CHECKIN_CONTENT with RESULT_CODE_CHECKIN_DIARY_MODIFIED and
 * finishes.
 */
package com.solvilix.community.checkin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.activity.CommunityBaseActivity;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;

import org.apache.commons.lang.StringUtils;

public class CheckinDiaryActivity extends CommunityBaseActivity{

    private EditText mDiaryEdit;
    private String mOriDiary;

    /**
     * Extra keys written by createIntent and read back in onCreate and diary(), so both sides must
     * use the same constants.
     */
    private static final String CHECKIN_DIARY_CHECKIN_ID = "id";
    private static final String CHECKIN_DIARY_USER_DIARY = "diary";

    /**
     * Callers pass this to startActivityForResult and should test for
     * RESULT_CODE_CHECKIN_DIARY_MODIFIED before reading RESULT_KEY_CHECKIN_CONTENT.
     */
    public static final int REQUEST_CODE_CHECKIN_DIARY = 100;
    public static final int RESULT_CODE_CHECKIN_DIARY_MODIFIED = 100;
    public static final String RESULT_KEY_CHECKIN_CONTENT = "content";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_checkin_diary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDiaryEdit = (EditText) findViewById(R.id.diary);
        // Trimming here matches the trim in diary(), so text that differs only in surrounding
        // whitespace counts as unchanged; a missing extra trims to null and leaves the field
        // empty.
        mOriDiary = StringUtils.trim(getIntent().getStringExtra(CHECKIN_DIARY_USER_DIARY));
        if(StringUtils.isNotBlank(mOriDiary)){
            mDiaryEdit.setText(mOriDiary);
            mDiaryEdit.setSelection(mOriDiary.length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_checkin_diary, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.send_diary) {
            diary();
        }
        return super.onOptionsItemSelected(item);
    }

    private void diary() {
        final String data = StringUtils.trim(mDiaryEdit.getText().toString());
        // The unchanged check runs before the blank check: an original of "abc" and an edit of "
        // abc " gives the not-changed toast, while a null original and an empty field fall through
        // to the empty toast.
        if(StringUtils.equals(data, mOriDiary)){
            showToast(R.string.checkin_diary_not_changed);
        }else if(StringUtils.isBlank(data)){
            showToast(R.string.checkin_diary_empty);
        }else{
            // Falls back to 0 when the launching intent carried no id.
            long checkinId = getIntent().getLongExtra(CHECKIN_DIARY_CHECKIN_ID, 0L);
            showProgressDialog();
            mClient.checkinDiary(this, checkinId, data, new DataResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JsonElement responseData) {
                    dismissProgressDialog();
                    Intent intent = new Intent();
                    // Returns the trimmed text that was sent, captured as final so the callback
                    // can use it.
                    intent.putExtra(RESULT_KEY_CHECKIN_CONTENT, data);
                    setResult(RESULT_CODE_CHECKIN_DIARY_MODIFIED, intent);
                    finish();
                }

                @Override
                public void onFailure(ModelResponseException error, JsonElement responseData) {
                    if (!handleCommonException(error))
                        showToast(error.getMessage());
                }
            });

        }
    }

    /**
     * Builds the launch intent; diary may be null for a check-in that has no diary yet.
     */
    public static Intent createIntent(Context context, long checkinId, String diary){
        Intent intent = new Intent(context, CheckinDiaryActivity.class);
        intent.putExtra(CHECKIN_DIARY_CHECKIN_ID, checkinId);
        intent.putExtra(CHECKIN_DIARY_USER_DIARY, diary);
        return intent;
    }
}
