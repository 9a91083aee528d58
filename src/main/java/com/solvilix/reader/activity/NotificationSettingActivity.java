/*
 * Fetches the user's subscribe notifications, inflates one row with a switch per notification, and
 * sends an update to the server whenever a switch is flipped. A checked switch means the
 * notification is enabled, so the value sent as the disable flag is "off". Each switch carries a
 * NotificationTag with the notification name and a reverting flag. updateSwitchState sets that
 * flag before it moves a switch in code, so the change callback that follows clears the flag
 * instead of sending another update. updateSwitchState finds a row by its index in notifications,
 * so the container's children must stay in list order.
 */
package com.solvilix.reader.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvilix.model.SubscribeNotification;
import com.solvilix.reader.R;
import com.solvilix.reader.ReaderApiService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NotificationSettingActivity extends ReaderBaseActivity implements CompoundButton.OnCheckedChangeListener {

	private LinearLayout notificationContainer;
	/**
	 * The two values sent as the disable parameter of updateSubscribeNotification.
	 */
	private final String onValue = "on";
	private final String offValue = "off";

	List<SubscribeNotification> notifications = new ArrayList<>();

	/**
	 * Built during field initialisation with this activity, before onCreate runs.
	 */
	private View.OnClickListener voiceReminderClickListener = new VoiceReminderClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_setting);
		// trimToEmpty turns a null title into "" and trims surrounding spaces.
		String title = StringUtils.trimToEmpty(getString(R.string.text_notification_setting));
		getSupportActionBar().setTitle(title);

		notificationContainer = (LinearLayout) findViewById(R.id.notification_container);
		loadNotifications();
		RelativeLayout voiceReminderContainer = (RelativeLayout) findViewById(R.id.voice_reminder_container);
		voiceReminderContainer.setOnClickListener(voiceReminderClickListener);
	}

	private void loadNotifications() {
		((ReaderApiService) client).fetchSubscribeNotifications(this, new NotificationListCallback(this, SubscribeNotification.class));
	}

	/**
	 * Shows a progress dialog before the request starts; disable is onValue or offValue.
	 */
	private void updateNotification(String notificationName, String disable) {
		showProgressDialog();
		((ReaderApiService) client).updateSubscribeNotification(this, notificationName, disable, new NotificationUpdateCallback(this, disable, notificationName));
	}

	//render------------------------------------------------------------------------------------------------------

	final void renderNotifications() {
		for (int i = 0; i < notifications.size(); i++) {
			// Inflated without a parent; the row is attached by addView below.
			View view = getLayoutInflater().inflate(R.layout.item_setting_notification, null);
			TextView notification = (TextView) view.findViewById(R.id.notification);
			SwitchCompat notificationSwitch = (SwitchCompat) view.findViewById(R.id.notification_disable);
			notification.setText(notifications.get(i).eventName);
			// The reverting flag starts false, so a change the user makes sends an update.
			notificationSwitch.setTag(new NotificationTag(notifications.get(i).notificationName, false));
			// The switch state is the inverse of disabled.
			if (notifications.get(i).disabled) {
				notificationSwitch.setChecked(false);
			} else {
				notificationSwitch.setChecked(true);
			}
			// The listener is attached after setChecked, so setting the initial state sends no
			// update.
			notificationSwitch.setOnCheckedChangeListener(this);
			// Only the last row hides its separator line. An empty list adds no rows.
			if (i >= notifications.size() - 1) {
				ImageView line = (ImageView) view.findViewById(R.id.line);
				line.setVisibility(View.GONE);
			}
			notificationContainer.addView(view);
		}
	}

	/**
	 * 更新一条通知的开关状态
	 */
	final void updateSwitchState(String notificationName, String disable) {
		for (int i=0; i < notifications.size(); i++) {

			if (notifications.get(i).notificationName.equals(notificationName)) {
				// Uses child i of the container as the row for notifications.get(i).
				SwitchCompat notificationSwitch = (SwitchCompat) notificationContainer.getChildAt(i).findViewById(R.id.notification_disable);
				if (notificationSwitch != null) {
					// The reverting tag must be set before setChecked so the callback it triggers
					// is swallowed.
					notificationSwitch.setTag(new NotificationTag(notificationName, true));
					// "on" maps to checked, the opposite of the mapping in onCheckedChanged.
					// Passing the value that was just requested therefore moves the switch back to
					// its earlier position.
					notificationSwitch.setChecked(disable.equals(onValue));
				}
				break;
			}
		}
	}

	//listeners();------------------------------------------------------------------------------------------

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		if (compoundButton.getId() == R.id.notification_disable) {
			// Example: unchecking a switch gives checked=false, so "on" is sent as the disable
			// value.
			String disable = checked ? offValue : onValue;
			if (compoundButton.getTag() instanceof NotificationTag) {
				NotificationTag tag = ((NotificationTag) compoundButton.getTag());
				// A programmatic revert only resets the flag, so the next change made by the user
				// updates again.
				if (tag.reverting) {
					compoundButton.setTag(new NotificationTag(tag.notificationName, false));
				} else {
					updateNotification(tag.notificationName, disable);
				}
			}
		}
	}

	/**
	 * Tag stored on each switch; a new instance replaces it instead of the old one being changed.
	 */
	private class NotificationTag {
		public String notificationName;
		public boolean reverting;

		public NotificationTag(String notificationName, boolean reverting) {
			this.notificationName = notificationName;
			this.reverting = reverting;
		}
	}
}
