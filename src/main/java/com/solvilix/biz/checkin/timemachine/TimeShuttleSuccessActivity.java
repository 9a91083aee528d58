/*
 * Shows the result of a successful make-up check-in: the date gone back to, the user's nickname
 * and the diary note, with a share panel. The date and the check-in arrive as intent extras
 * written by createIntent; the check-in travels as JSON and is parsed back through Model. Tapping
 * the diary opens CheckinDiaryActivity for a result, and the returned text replaces the shown
 * note. Any other clicked view opens the share panel. Back goes to the check-in calendar instead
 * of the previous screen.
 */
package com.solvilix.biz.checkin.timemachine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvilix.api.checkin.model.TimeMachineCheckin;
import com.solvilix.base.http.Model;
import com.solvilix.biz.checkin.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.model.User;
import com.solvilix.community.checkin.CheckinCalendarActivity;
import com.solvilix.community.checkin.CheckinDiaryActivity;
import com.solvilix.biz.misc.widget.share.SharePanel;
import com.solvilix.biz.misc.widget.share.SharePanelListener;
import com.solvilix.biz.sns.QqShare;
import com.solvilix.biz.sns.SnsShareRouter;
import com.solvilix.biz.sns.WxShare;

import org.apache.commons.lang.StringUtils;

public class TimeShuttleSuccessActivity extends SnapshotFeedbackActivity implements View.OnClickListener {

  private TextView editDiaryView;
  /**
   * Parsed from the checkin_info extra. Its id and userNote feed the diary editor, and its share
   * texts and shareUrls feed the share panel.
   */
  private TimeMachineCheckin checkin;
  private SharePanel shareDialog;
  /**
   * False until a diary edit has returned; editDiary reads it to choose the starting text.
   */
  private boolean diaryEdited = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.biz_checkin_activity_time_shuttle_success);
    String timeShuttleDate = getIntent().getStringExtra("time_shuttle_date");
    checkin = Model.fromJson(getIntent().getStringExtra("checkin_info"), TimeMachineCheckin.class);

    // Hyphens become dots, so a date written as YYYY-MM-DD is shown as YYYY.MM.DD.
    timeShuttleDate = timeShuttleDate.replace("-", ".").replace("-", ".");

    TextView labelView = findViewById(R.id.label);
    labelView.setText(timeShuttleDate);
    findViewById(R.id.share_container).setOnClickListener(this);
    User user = UserPreferences.getUser(this);
    TextView nicknameView = findViewById(R.id.nickname);
    nicknameView.setText(user.nickname);

    editDiaryView = findViewById(R.id.edit_diary);
    editDiaryView.setOnClickListener(this);

    if (checkin != null && StringUtils.isNotBlank(checkin.userNote)) {
      editDiaryView.setText(checkin.userNote);
    }

    // The is*Hidden hooks decide which channels appear. The WeChat entries are hidden when
    // registerWx returns false, QZone when QQ is not installed, and Weibo in every case.
    shareDialog = new SharePanel(this, new SharePanelListener() {

      @Override public boolean isWechatHidden() {
        return !WxShare.registerWx(TimeShuttleSuccessActivity.this);
      }

      @Override public boolean isQzoneHidden() {
        return !QqShare.isQqInstalled(TimeShuttleSuccessActivity.this);
      }

      @Override public boolean isWechatTimelineHidden() {
        return !WxShare.registerWx(TimeShuttleSuccessActivity.this);
      }

      @Override
      public boolean isWeiboHidden() {
        return true;
      }

      @Override
      public void onShareItemSelected(int itemCode) {
        // WECHAT and WECHAT_TIMELINE both share the WeChat page and differ only in the last flag
        // (true vs false).
        switch (itemCode) {
          case SharePanel.WECHAT:
            WxShare.getInstance().shareWebpage(TimeShuttleSuccessActivity.this,
                checkin.getWeChatContent(), checkin.getWeChatContent(),
                checkin.shareUrls.wechat, true);
            break;
          case SharePanel.QZONE:
            QqShare.getInstance().shareToQzoneDefaultImage(TimeShuttleSuccessActivity.this,
                checkin.getQZoneContent(), checkin.getQZoneContent(), checkin.shareUrls.qzone);
            break;
          case SharePanel.WEIBO:
            SnsShareRouter.share(TimeShuttleSuccessActivity.this, checkin.getWeiBoContent(),
                checkin.shareUrls.weibo);
            break;
          case SharePanel.WECHAT_TIMELINE:
            WxShare.getInstance().shareWebpage(TimeShuttleSuccessActivity.this,
                checkin.getWeChatContent(), checkin.getWeChatContent(),
                checkin.shareUrls.wechat, false);
            break;
          default:
            break;
        }
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 1317 matches the request code sent in editDiary; the diary-modified result is the one
    // expected to carry "content".
    if (requestCode == 1317 &&
        resultCode == CheckinDiaryActivity.RESULT_CODE_CHECKIN_DIARY_MODIFIED) {
      // content is the edited diary text sent back by the editor.
      String content = data.getStringExtra("content");
      setDiaryText(content);
    }
  }

  private void setDiaryText(String content) {
    // Marking the diary edited makes the next edit start from the shown text rather than the
    // original note.
    diaryEdited = true;
    editDiaryView.setText(content);
    editDiaryView.setTextColor(getResources().getColor(R.color.color_base_text1));
  }


  @Override
  public void onClick(View v) {
    if (v == editDiaryView) {//修改日记
      editDiary();
    } else {
      if (shareDialog != null) {
        shareDialog.show();
      }
    }
  }

  /**
   * 编辑日记
   */
  private void editDiary() {
    // Until an edit has returned, the editor opens with checkin.userNote, or empty when it is blank.
    String text = diaryEdited ? (String)editDiaryView.getText()
        : (StringUtils.isNotBlank(checkin.userNote) ? checkin.userNote : "");
    startActivityForResult(CheckinDiaryActivity.createIntent(this, checkin.id, text), 1317);
  }

  @Override
  public void onBackPressed() {
    // If the calendar is already in the task, CLEAR_TOP brings it forward and removes the screens
    // above it. finish also removes this screen.
    Intent intent = new Intent(this, CheckinCalendarActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  /**
   * The check-in is turned into JSON for the checkin_info extra. onCreate parses it back and calls
   * replace on time_shuttle_date, so that extra must be non-null.
   */
  public static Intent createIntent(Context context, String timeShuttleDate, TimeMachineCheckin checkin) {
    Intent intent = new Intent(context, TimeShuttleSuccessActivity.class);
    intent.putExtra("time_shuttle_date", timeShuttleDate);
    intent.putExtra("checkin_info", Model.toJson(checkin));
    return intent;
  }
}
