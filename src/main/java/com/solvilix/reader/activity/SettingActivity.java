/*
 * Shows the reader's settings screen: the user's category level, two article-rendering switches,
 * per-event notification toggles and account entries. Loading runs as a chain of requests started
 * in onCreate: the user's category, then all categories to build the picker grid, then the
 * notification list to build its rows. A single progress dialog spans the chain and is closed by
 * its last step or by an earlier failure. Changing the level or any switch sets a result code for
 * the caller, and a level change takes priority over a switch change.
 */
package com.solvilix.reader.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.account.UserCache;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.SubscribeNotification;
import com.solvilix.model.User;
import com.solvilix.reader.R;
import com.solvilix.reader.model.Category;
import com.solvilix.reader.utils.RenderArticleUtil;
import com.solvilix.sns.AccountCompleteActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SettingActivity extends ReaderActivity implements CompoundButton.OnCheckedChangeListener{
  public static final int REQUEST_CODE_SETTING = 100;
  /**
   * Result sent when a switch or notification toggle changes, unless the level has already changed
   * on this screen.
   */
  public static final int RESULT_CODE_SETTING_SWITCH_CHANGED = 200;
  public static final int RESULT_CODE_SETTING_LEVEL_CHANGED = 300;


  private ScrollView mScrollView;
  private LinearLayout mCategoryContainer;
  private LinearLayout mNotificationContainer;
  private ImageView mIvCategoryArrow;
  private TextView mTvCurrCategory;
  /**
   * Picker buttons in grid order, two per inflated row; every entry carries an Integer tag, either
   * a category id or -1 for padding. Stays null when the category list is empty.
   */
  private RadioButton[] mCategoryLabels;
  private ToggleButton mTbSwitchLearned;
  private ToggleButton mTbSwitchUnLearned;
  private TextView mTvAccountInfo;

  private final String NOTIFY_ACTION_ON = "on";
  private final String NOTIFY_ACTION_OFF = "off";
  /**
   * Kept index-aligned with the rows in mNotificationContainer, so row i's view can be found with
   * getChildAt(i).
   */
  private List<SubscribeNotification> mNotificationList = new ArrayList<SubscribeNotification>();
  /**
   * Once true, the level-changed result is not replaced by the switch-changed result.
   */
  private boolean mLevelChanged = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    mScrollView = (ScrollView) findViewById(R.id.scrollview);
    mCategoryContainer = (LinearLayout) findViewById(R.id.category_container);
    mIvCategoryArrow = (ImageView) findViewById(R.id.icon_arrow);
    mTvCurrCategory = (TextView) findViewById(R.id.current_category);
    mTvAccountInfo = (TextView) findViewById(R.id.account_info);
    mTbSwitchLearned = (ToggleButton)findViewById(R.id.setting_switch_learned);
    mTbSwitchUnLearned = (ToggleButton)findViewById(R.id.setting_switch_unlearned);
    // Listeners go on before renderCategoryGrid sets the stored values, so that restore also
    // reaches onCheckedChanged whenever it changes a switch's state.
    mTbSwitchLearned.setOnCheckedChangeListener(this);
    mTbSwitchUnLearned.setOnCheckedChangeListener(this);
    mNotificationContainer = (LinearLayout)findViewById(R.id.notification_container);

    // Opens the progress dialog that the rest of the load chain closes.
    fetchUserCategory();
  }

  @Override
  protected void onStart() {
    super.onStart();
    initAccountInfo();
  }

  private void fetchUserCategory() {
    showProgressDialog();

    mClient.category(this, new ModelResponseHandler<Category>(Category.class) {
      @Override
      public void onSuccess(int statusCode, Category userCategory) {
        if (userCategory != null) {
          mTvCurrCategory.setText(userCategory.name);
          // The dialog stays open here and is handed on to the next request; only a null body ends
          // the chain early.
          fetchAllcategory(userCategory);
        } else {
          dismissProgressDialog();
        }
      }

      @Override
      public void onFailure(ModelResponseException e, JsonElement errorResponse) {
        dismissProgressDialog();
        if (handleCommonException(e) == false) {
          showToast(e.getMessage());
        }
      }
    });
  }

  private void fetchAllcategory(final Category userCategory) {
    mClient.categoryAll(this, new DataResponseHandler() {
      @Override
      public void onSuccess(int statusCode, JsonElement data) {
        List<Category> categoryList = new ArrayList<Category>();
        // The payload is one JSON object whose keys are numeric category ids and whose values are
        // names, e.g. {"3":"..."} gives category 3. A non-numeric key makes parseInt throw.
        JsonObject json = data.getAsJsonObject();
        Iterator<Map.Entry<String, JsonElement>> iterator = json.entrySet().iterator();
        while (iterator.hasNext()) {
          Category cy = new Category();
          Map.Entry<String, JsonElement> entry = iterator.next();
          cy.category = Integer.parseInt(entry.getKey());
          cy.name = entry.getValue().getAsString();
          categoryList.add(cy);
        }
        renderCategoryGrid(categoryList, userCategory);
        // Starts collapsed; switchCategoryItem expands it from the arrow row.
        mCategoryContainer.setVisibility(View.GONE);
        fetchSubscribeNotifications();
      }

      @Override
      public void onFailure(ModelResponseException e, JsonElement errorResponse) {
        dismissProgressDialog();
        if (handleCommonException(e) == false) {
          showToast(e.getMessage());
        }
      }
    });
  }

  private void fetchSubscribeNotifications() {
    mClient.subscribeNotifications(this, new ModelResponseHandler<SubscribeNotification>(SubscribeNotification.class) {
      @Override
      public void onSuccess(int statusCode, List<SubscribeNotification> notificationList) {
        if (notificationList != null) {
          mNotificationList.clear();
          mNotificationList.addAll(notificationList);
          // Rows are appended to the container, so this relies on running once per activity for
          // the row and list indices to stay aligned.
          renderNotifiyList();
        }
        dismissProgressDialog();
      }

      @Override
      public void onFailure(ModelResponseException e, JsonElement errorResponse) {
        if (handleCommonException(e) == false) {
          showToast(e.getMessage());
        }
      }
    });
  }

  private View.OnClickListener mCategoryClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The padding buttons are invisible, so only real category ids arrive here.
      updateUserCategory((Integer) v.getTag());
    }
  };

  private void updateUserCategory(final int category) {
    showProgressDialog();
    mClient.updateCategory(this, category, new ModelResponseHandler<Category>(Category.class) {
      @Override
      public void onSuccess(int statusCode, Category userCategory) {
        if (userCategory != null) {
          for (RadioButton label : mCategoryLabels) {
            int categoryId = (Integer) label.getTag();
            // Exactly one label ends up checked, the one matching the server's reply rather than
            // the clicked id.
            if (userCategory.category == categoryId) {
              mScrollView.smoothScrollTo(0, 0);
              label.setChecked(true);
            } else {
              label.setChecked(false);
            }
          }
          mTvCurrCategory.setText(userCategory.name);
          // The grid is open when a label is clicked, so this collapses it and shows the new
          // current category name.
          switchCategoryItem();
          mLevelChanged = true;
          SettingActivity.this.setResult(RESULT_CODE_SETTING_LEVEL_CHANGED);
        }
        dismissProgressDialog();
      }

      @Override
      public void onFailure(ModelResponseException e, JsonElement errorResponse) {
        if (handleCommonException(e) == false) {
          showToast(e.getMessage());
        }
      }
    });
  }

  private View.OnClickListener mAccCompletClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent(SettingActivity.this, AccountCompleteActivity.class);
      SettingActivity.this.startActivity(intent);
    }
  };

  private View.OnClickListener mAccSetClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent(SettingActivity.this, AccountSettingActivity.class);
      SettingActivity.this.startActivity(intent);
    }
  };

  
  /**
   * The event's disable flag is set to action: "on" disables the notification and "off" re-enables
   * it. Success shows a toast chosen by that action; failure shows an error and then reverts the
   * toggle.
   */
  private void unsubscribeNotification(final String event, final String action) {
    showProgressDialog();
    mClient.disableNotification(this, event, action, new DataResponseHandler() {
      @Override
      public void onSuccess(int statusCode, JsonElement data) {
        dismissProgressDialog();
        if (NOTIFY_ACTION_ON.equals(action)) {
          showToast("取消订阅!");
        } else if (NOTIFY_ACTION_OFF.equals(action)) {
          showToast("成功订阅!");
        }
      }

      @Override
      public void onFailure(ModelResponseException e, JsonElement errorResponse) {
        if (handleCommonException(e) == false) {
          // Status 404 or 1 gets a generic failure toast instead of the server's message.
          if ( e.getStatusCode() == 404 || e.getStatusCode() == 1 ) {
            showToast("操作失败!");
          } else {
            showToast(e.getMessage());
          }
        }
        resetNotifyToggleButtonStatus(event, action);
      }
    });
  }

  private void renderCategoryGrid(List<Category> categoryList, Category userCategory) {
    if (categoryList != null && categoryList.size() > 0) {
      LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
      // Rounds the count up to even so every row is full: 5 categories give (5+1)/2*2 = 6 buttons,
      // 4 give 5/2*2 = 4.
      int size = (categoryList.size() + 1) / 2 * 2;
      mCategoryLabels = new RadioButton[size];
      for (int i = 0; i < size; i = i + 2) {
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.item_level_category, null);
        // Index i takes the row's right-hand button and i+1 the left one, so the first category in
        // each pair appears on the right.
        mCategoryLabels[i] = (RadioButton) layout.findViewById(R.id.button_right);
        mCategoryLabels[i].setOnClickListener(mCategoryClickListener);
        mCategoryLabels[i + 1] = (RadioButton) layout.findViewById(R.id.button_left);
        mCategoryLabels[i + 1].setOnClickListener(mCategoryClickListener);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mCategoryContainer.addView(layout, lp);
      }
      for (int i = 0; i < size; i++) {
        RadioButton label = mCategoryLabels[i];
        // An odd category count leaves one padding button in the last row
        if (i >= categoryList.size()) {
          // Still tagged so the Integer cast in updateUserCategory holds for every label.
          label.setTag(-1);
          label.setVisibility(View.INVISIBLE);
          continue;
        }
        Category cy = categoryList.get(i);
        label.setText(cy.name);
        label.setTag(cy.category);

        if (userCategory != null && cy.category == userCategory.category) {
          label.setChecked(true);
        }
      }

      // Restored only when the category list is non-empty.
      mTbSwitchLearned.setChecked(RenderArticleUtil.isRenderLearnedOn(SettingActivity.this));
      mTbSwitchUnLearned.setChecked(RenderArticleUtil.isRenderUnlearnedOn(SettingActivity.this));
    }
  }

  private void renderNotifiyList() {
    for (int i = 0; i < mNotificationList.size(); i++) {
      View notifySettingView = getLayoutInflater().inflate(R.layout.item_setting_notification, null);
      TextView tvNotifyName = (TextView) notifySettingView.findViewById(R.id.notification);
      ToggleButton tbNotifyDisable = (ToggleButton) notifySettingView.findViewById(R.id.notification_disable);
      tvNotifyName.setText(mNotificationList.get(i).eventName);
      tbNotifyDisable.setTag( new NotifyTag(mNotificationList.get(i).notificationName, false) );
      // A checked toggle means the notification is active, so a disabled event renders unchecked.
      if (mNotificationList.get(i).disabled == true) {
        tbNotifyDisable.setChecked(false);
      } else {
        tbNotifyDisable.setChecked(true);
      }
      // Added after setChecked so the initial state does not send a request.
      tbNotifyDisable.setOnCheckedChangeListener(this);
      // Hides the divider under the final row only.
      if ( i >= (mNotificationList.size()-1) ) {
        ImageView line = (ImageView)notifySettingView.findViewById(R.id.line);
        line.setVisibility(View.GONE);
      }
      mNotificationContainer.addView(notifySettingView);
    }
  }

  /**
   * Reverts the row for event to its state before the failed request: action "on" came from
   * unchecking, so the toggle is checked again. Marking the tag isError first makes the
   * onCheckedChanged that setChecked fires drop the revert instead of sending a new request.
   */
  private void resetNotifyToggleButtonStatus(final String event, final String action) {
    for (int i = 0; i < mNotificationList.size(); i++) {
      if (mNotificationList.get(i).notificationName.equals(event)) {
        View item= mNotificationContainer.getChildAt(i);
        ToggleButton tbNotifyDisable = ((ToggleButton) item.findViewById(R.id.notification_disable));
        if (tbNotifyDisable != null) {
          tbNotifyDisable.setTag( new NotifyTag(event, true) );
          boolean checkAction = action.equals(NOTIFY_ACTION_ON) ? true : false;
          tbNotifyDisable.setChecked(checkAction);
        }
        break;
      }
    }
  }

  private void switchCategoryItem() {
    // Toggles between two states: expanded (arrow up, grid shown, current name hidden) and
    // collapsed (arrow down, name shown, grid hidden).
    if (mCategoryContainer.getVisibility() == View.GONE) {
      mIvCategoryArrow.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_up));
      mTvCurrCategory.setVisibility(View.GONE);
      mCategoryContainer.setVisibility(View.VISIBLE);
      mTvCurrCategory.setVisibility(View.GONE);
    } else {
      mIvCategoryArrow.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_down));
      mTvCurrCategory.setVisibility(View.VISIBLE);
      mCategoryContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Asks for confirmation first; only the positive button calls the no-argument logout, and the
   * negative one just closes the dialog.
   */
  private void logoutAccount() {
    new AlertDialog.Builder(this).setMessage("\n 确定要退出吗?\n")
        .setPositiveButton("退出",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                SettingActivity.this.logout();
              }
            })
            .setNegativeButton("取消", null).show();
  }
  
  /**
   * Takes a View so it can serve as a click handler; it only opens the confirmation dialog.
   */
  public void logout(View v) {
    logoutAccount();
  }

  /**
   * Expands or collapses the category grid.
   */
  public void showCategoryList(View v) {
    switchCategoryItem();
  }

  /** The "其他设置" row: time zone, clear cache, screenshot feedback (see SnapshotFeedbackActivity). */
  public void openOtherSetting(View v) {
    startActivity(new Intent(this, OtherSettingActivity.class));
  }
  
  /**
   * Handles all three kinds of toggle. The two render switches store their state at once; a
   * notification toggle sends a request unless its tag marks a programmatic revert.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (buttonView.getId() == R.id.setting_switch_learned) {
      RenderArticleUtil.setRenderLearned(SettingActivity.this, isChecked);
    } else if (buttonView.getId() == R.id.setting_switch_unlearned) {
      RenderArticleUtil.setRenderUnlearned(SettingActivity.this, isChecked);
    } else if (buttonView.getId() == R.id.notification_disable) {
      // Checked means subscribed, so the request clears the disable flag ("off"); unchecked sets
      // it ("on").
      String action = isChecked ? NOTIFY_ACTION_OFF : NOTIFY_ACTION_ON;

      if (buttonView.getTag() instanceof SettingActivity.NotifyTag) {
        SettingActivity.NotifyTag tag = (SettingActivity.NotifyTag)buttonView.getTag();
        // Worked case: the user unchecks a row, the request with "on" fails, the revert re-checks
        // it and lands here. The flag is cleared and the method returns, so no second request is
        // sent and the result code is left alone.
        if (tag.isError == true) {
          tag = new NotifyTag(tag.notificationName, false);
          buttonView.setTag(tag);
          return;
        }
        unsubscribeNotification(tag.notificationName, action);
      }
    }
    
    if (!mLevelChanged) {
      SettingActivity.this.setResult(RESULT_CODE_SETTING_SWITCH_CHANGED);
    }
  }
  
  /**
   * Runs from onStart so the entry is re-evaluated after returning from either account screen. A
   * null user gets the account-settings entry.
   */
  private void initAccountInfo() {
    User user = UserCache.user(this);
    RelativeLayout accountInfoContainer = (RelativeLayout) findViewById(R.id.account_info_container);

    if (user != null && user.changeNeeded == true) {
      mTvAccountInfo.setText("账号信息完善");
      accountInfoContainer.setOnClickListener(mAccCompletClickListener);
    } else {
      mTvAccountInfo.setText("账号设置");
      accountInfoContainer.setOnClickListener(mAccSetClickListener);
    }
  }
  
  /**
   * Tag on each notification toggle: the event name to send, plus a one-shot flag marking the next
   * check change as a revert after a failure.
   */
  private class NotifyTag {
    public String notificationName;
    public boolean isError;

    public NotifyTag(String notificationName, boolean isError) {
      this.notificationName = notificationName;
      this.isError = isError;
    }
  }
    
  /**
   * Plain intent for this screen; the request code above is available for callers that start it
   * for a result.
   */
  public static Intent createIntent(Context context) {
    return new Intent(context, SettingActivity.class);
  }
}
