/*
 * Shows one switch row per notification setting and sends each change made by the user to the
 * server. onCreate starts an asynchronous fetch through NotificationApi, and renderNotifications
 * adds one inflated row per entry of the notifications list to the container. Toggling a switch
 * calls onCheckedChanged, which sends an on/off value through saveNotificationSetting.
 * restoreToggleState flips a switch back while a NotificationTag marks it as suppressed, so that
 * the change made from code is not sent again.
 */
package com.solvilix.reader.setting;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvilix.biz.common.model.SubscribeNotification;
import com.solvilix.reader.R;
import com.solvilix.reader.common.ReaderBaseActivity;
import com.solvilix.reader.common.api.service.NotificationApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NotificationSettingActivity extends ReaderBaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * These strings are the values passed to updateNotification, and restoreToggleState compares
	 * against onValue.
	 */
	private final String onValue = "on";
	private final String offValue = "off";
	/**
	 * restoreToggleState treats entry i as container child i, which holds because
	 * renderNotifications adds rows in list order.
	 */
	List<SubscribeNotification> notifications = new ArrayList<SubscribeNotification>();
	private LinearLayout container;

	private View.OnClickListener voiceReminderListener = new VoiceReminderClickListener(
			NotificationSettingActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_setting);
		getSupportActionBar().setTitle(
				StringUtils.trimToEmpty(getString(R.string.text_notification_setting)));
		container = (LinearLayout) this.findViewById(R.id.notification_container);
		loadNotifications();
		RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.voice_reminder_container);
		rl.setOnClickListener(voiceReminderListener);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String value;
		// A checked switch sends offValue and an unchecked one sends onValue; for example,
		// unchecking a switch sends "on".
		if (buttonView.getId() == R.id.notification_disable) {
			value = isChecked ? offValue : onValue;
			// A switch with no NotificationTag is ignored and nothing is saved.
			if (buttonView.getTag() instanceof NotificationTag) {
				NotificationTag tag = (NotificationTag) buttonView.getTag();
				if (tag.suppressed) {
					// The change came from a programmatic revert; only clear the flag
					buttonView.setTag(new NotificationTag(tag.notificationName, false));
				} else {
					saveNotificationSetting(tag.notificationName, value);
				}
			}
		}
	}

	private void loadNotifications() {
		// The request runs on the io scheduler and its result is delivered on the main thread. The
		// subscription is dropped when the activity is destroyed.
		showProgressDialog();
		NotificationApi
				.getInstance(NotificationSettingActivity.this).fetchNotifications()
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.compose(NotificationSettingActivity.this
						.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
				.subscribe(new LoadNotificationsSubscriber(NotificationSettingActivity.this));
	}

	final void renderNotifications() {
		for (int i = 0; i < notifications.size(); i++) {
			// Each row is inflated without a parent and only attached by container.addView below.
			View item = getLayoutInflater().inflate(R.layout.item_setting_notification,
					null);
			TextView topic = (TextView) item.findViewById(R.id.notification);
			SwitchCompat togButton = (SwitchCompat) item.findViewById(R.id.notification_disable);
			topic.setText(notifications.get(i).eventName);
			togButton.setTag(new NotificationTag(
					notifications.get(i).notificationName, false));
			// A switch starts checked when the notification is not disabled.
			if (notifications.get(i).disabled) {
				togButton.setChecked(false);
			} else {
				togButton.setChecked(true);
			}
			// The listener is attached after setChecked, so setting the initial state does not
			// trigger a save.
			togButton.setOnCheckedChangeListener(this);
			container.addView(item);
		}
	}

	private void saveNotificationSetting(String notificationName, String value) {
		// The value and name go to the subscriber together, so the same pair can be handed back to
		// restoreToggleState.
		showProgressDialog();
		NotificationApi.getInstance(
                NotificationSettingActivity.this).updateNotification(
				notificationName, value).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.compose(NotificationSettingActivity.this.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
				.subscribe(new UpdateNotificationSubscriber(NotificationSettingActivity.this,
                        value, notificationName));
	}

	// Puts the switch back to the state it had before the given value was sent,
	// marking it so the resulting change event is not sent again
	final void restoreToggleState(String notificationName, String value) {
		for (int i = 0; i < notifications.size(); i++) {
			// Only the first entry with a matching name is restored, and its index is used to find
			// the row in the container.
			if (notifications.get(i).notificationName.equals(notificationName)) {
				View ntf = container.getChildAt(i);
				SwitchCompat tg = (SwitchCompat) ntf
						.findViewById(R.id.notification_disable);
				if (tg != null) {
					// The tag is set before setChecked, so the listener sees suppressed=true. For
					// example, value "on" re-checks the switch, which is the state it had before
					// the user unchecked it.
					tg.setTag(new NotificationTag(notificationName, true));
					tg.setChecked(value.equals(onValue));
				}
				break;
			}

		}
	}

	/**
	 * NotificationTag is stored in each switch's tag. It carries the setting name to send and
	 * whether the next change came from code.
	 */
	private static class NotificationTag {

		public NotificationTag(String notificationName, boolean suppressed) {
			this.notificationName = notificationName;
			this.suppressed = suppressed;
		}

		public String notificationName;
		// True while the switch is being changed from code rather than by the user
		public boolean suppressed;
	}
}
