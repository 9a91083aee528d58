/*
 * Shows a month-by-month check-in calendar for the cached user, fetching each month's check-in
 * days from the server and caching them under a year*100+month key. Navigation goes through
 * renderCalendar, whether it comes from the arrows or from a notification that points at a month.
 * renderCalendar either reuses the cache or fetches the month and hands the JSON to
 * handleCalendarData. minKey and maxKey bound which months are fetched and shared: maxKey is the
 * current month, and minKey is derived from the returned data. The first render starts in
 * onCreateOptionsMenu, after the loading indicator exists, and sharing reads only months already
 * cached.
 */
package com.solvilix.community.checkin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.account.UserCache;
import com.solvilix.community.R;
import com.solvilix.community.activity.CommunityBaseActivity;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.Model;
import com.solvilix.sns.SocialService;
import com.solvilix.sns.WeixinSharing;
import com.solvilix.util.CheckinUtils;
import com.solvilix.widget.IndicatorWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CheckinCalendarActivity extends CommunityBaseActivity implements
		View.OnClickListener {

	private CalendarView mCalendarView;
	private TextView mCheckinDaysView;
	private TextView mSpecialDayView;
	private TextView mYearCenter;
	private TextView mMonthCenter;
    private ImageView mCheckinMedalView;
	private IndicatorWrapper mIndicatorWrapper;
	/**
	 * Month data keyed by year*100+month (year 1234, month 5 gives 123405); filled only by
	 * handleCalendarData and cleared in onDestroy.
	 */
	private SparseArray<MonthCalendarData> mCalendarDataCache = new SparseArray<MonthCalendarData>();
	private long mUserId;
	private ImageView mArrowLeft;
	private ImageView mArrowRight;

	private MenuItem mBellMenuItem;
	private CheckinCalendarActivity.CalendarCellClickListener mCalendarCellClickListener = new CalendarCellClickListener();

	/**
	 * Share text templates; the {month}, {cur_days} and {total_days} placeholders are filled by
	 * plain string replacement in the two share methods.
	 */
	private String WEIBO_SHARE_CALENDAR_CONTENT = "#橙子打卡日历# 我{month}月份打卡{cur_days}天，累计打卡{total_days}天";
	private String WEIXIN_SHARE_CALENDAR_CONTENT = "橙子打卡日历 - 我{month}月份打卡{cur_days}天，累计打卡{total_days}天";

	private int totalDays = 0; // 累计打卡天数
	/**
	 * Lowest month key that may be fetched or shared. It starts at -1, so every key up to maxKey
	 * passes the range checks until handleCalendarData narrows it.
	 */
	private int minKey = -1;
	/**
	 * Key of the current month, set once by initMaxKey; months after it are never fetched or
	 * shared.
	 */
	private int maxKey = -1;
	/**
	 * Key of the month last passed to renderCalendar; a late response compares against it to tell
	 * whether its month is still on screen.
	 */
	private int curKey = -1;
	/**
	 * Parses the yyyy-MM-dd keys of the server's dates object in formatTime.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
			Locale.US);
	private static final String CHECKIN_USER_NOTIFY = "notify";
	private CheckinNotify mCheckinNotify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_activity_checkin_calendar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mUserId = UserCache.userId(this);

		String notifyString = getIntent().getStringExtra(CHECKIN_USER_NOTIFY);
		// Later code null-checks mCheckinNotify before reading it.
		mCheckinNotify = Model.fromJson(notifyString, CheckinNotify.class);

		initView();
		initEventAndText();
		// The first calendar render is not started here but in onCreateOptionsMenu.
		initMaxKey();
	}

	private void initView() {
		mCalendarView = (CalendarView) findViewById(R.id.calendar);
		mCheckinDaysView = (TextView) findViewById(R.id.checkin_days);
        mCheckinMedalView = (ImageView) findViewById(R.id.checkin_medal);
		mSpecialDayView = (TextView) findViewById(R.id.special_day);
		mYearCenter = (TextView) findViewById(R.id.yearCenter);
		mMonthCenter = (TextView) findViewById(R.id.monthCenter);
		mArrowLeft = (ImageView) findViewById(R.id.arrowLeft);
		mArrowRight = (ImageView) findViewById(R.id.arrowRight);
	}

	private void initEventAndText() {
		mCalendarView.setOnCheckinCellClickListener(mCalendarCellClickListener);
		mSpecialDayView.setOnClickListener(this);
		// getMonth() is treated as zero-based throughout, hence the +1 wherever a month is shown
		// or turned into a key.
		mYearCenter.setText(mCalendarView.getYear() + "年");
		mMonthCenter.setText(mCalendarView.getMonth() + 1 + "月");

		mArrowLeft.setOnClickListener(this);
		mArrowRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mArrowLeft) {
			previousMonth();
		} else if (v == mArrowRight) {
			nextMonth();
		} else if (v == mSpecialDayView) {
			showToast("一些有特殊意义的打卡，如7天，30天，1000天");
		}
	}

	public void previousMonth() {
		// The view moves first, so renderCalendar and the labels read the new year and month.
		mCalendarView.previousMonth();
		renderCalendar(mCalendarView.getYear(), mCalendarView.getMonth() + 1);
		mYearCenter.setText(mCalendarView.getYear() + "年");
		mMonthCenter.setText(mCalendarView.getMonth() + 1 + "月");
	}

	public void nextMonth() {
		mCalendarView.nextMonth();
		renderCalendar(mCalendarView.getYear(), mCalendarView.getMonth() + 1);
		mYearCenter.setText(mCalendarView.getYear() + "年");
		mMonthCenter.setText(mCalendarView.getMonth() + 1 + "月");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_checkin_calendar, menu);
		// Both WeChat entries, chat and friend circle, are hidden when the app is absent.
		if (!WeixinSharing.isWXAppInstalled(this)) {
			menu.findItem(R.id.share_weixin).setVisible(false);
			menu.findItem(R.id.share_contract).setVisible(false);
		}
		mBellMenuItem = menu.findItem(R.id.notification);
		if (mCheckinNotify != null && mCheckinNotify.hasCheckinNotify()) {
			mBellMenuItem.setIcon(R.drawable.icon_checkin_notification_ok);
		}

		// The loading action view is inflated before any render below, because showIndicator and
		// hideIndicator do nothing while mIndicatorWrapper is null.
		RelativeLayout loadingView = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.actionbar_loading_item, null);
		MenuItemCompat.setActionView(menu.findItem(R.id.loading), loadingView);
		mIndicatorWrapper = (IndicatorWrapper) loadingView
				.findViewById(R.id.indicator_wrapper);

		// A month-calendar notification jumps to the notified month and dismisses that
		// notification on the server; otherwise the month the view starts on is rendered.
		if (mCheckinNotify != null && mCheckinNotify.hasMonthCalendarNotify()) {
			fetchMonthCalendarLatest();
			clearNotification(mCheckinNotify.getMonthCalendarNotifyId());
		} else {
			renderCalendar(mCalendarView.getYear(),
					mCalendarView.getMonth() + 1);
		}

		return super.onCreateOptionsMenu(menu);
	}

	private void fetchMonthCalendarLatest() {
		showIndicator();
		mClient.checkinMonthCalendarLatest(this,
				new ModelResponseHandler<CalendarLatest>(CalendarLatest.class) {
					@Override
					public void onSuccess(int statusCode,
							CalendarLatest response) {
						hideIndicator();
						// notifiedMonth uses the same year*100+month packing as the cache keys, so
						// 123405 splits into year 1234 and month 5.
						int calendarYear = response.notifiedMonth / 100;
						int calendarMonth = response.notifiedMonth
								- calendarYear * 100;
						mYearCenter.setText(calendarYear + "年");
						mMonthCenter.setText(calendarMonth + "月");
						mCalendarView.reInitCalendarView(calendarYear,calendarMonth);
						renderCalendar(calendarYear, calendarMonth);
					}

					@Override
					public void onFailure(ModelResponseException error,
							JsonElement errorResponse) {
						hideIndicator();
						// On failure the view falls back to the month it already shows.
						renderCalendar(mCalendarView.getYear(),	mCalendarView.getMonth() + 1);
					}
				});
	}

	private void clearNotification(final long id) {
		mClient.ignoreNotification(this, id, new DataResponseHandler() {
			@Override
			public void onSuccess(int i, JsonElement jsonElement) {
				d("清除打卡日历通知成功" + "  id:" + id);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (item.getItemId() == R.id.share_weibo) {
			weiboShare();
		} else if (item.getItemId() == R.id.share_weixin) {
			weixinShare(false);
		} else if (item.getItemId() == R.id.share_contract) {
			weixinShare(true);
		} else if (item.getItemId() == R.id.notification) {
			Intent intent = CheckinBellListActivity.createIntent(this, mCheckinNotify);
			// The result comes back in onActivityResult under REQUEST_CODE_BELL_DETAIL.
			startActivityForResult(intent, CheckinBellListActivity.REQUEST_CODE_BELL_DETAIL);
		}  else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CODE_CLEAN_NOTIFY means the bell list returned updated notify JSON under "notify_info".
		if (requestCode == CheckinBellListActivity.REQUEST_CODE_BELL_DETAIL
				&& resultCode == CheckinBellListActivity.RESULT_CODE_CLEAN_NOTIFY) {
			String resultStr = data
					.getStringExtra("notify_info");
			mCheckinNotify = new Gson().fromJson(resultStr, CheckinNotify.class);
			// The icon is only reset to the plain bell here; mBellMenuItem was assigned in
			// onCreateOptionsMenu, which runs before the bell list can be opened.
			if (mCheckinNotify != null && !mCheckinNotify.hasCheckinNotify()) {
				mBellMenuItem.setIcon(R.drawable.icon_checkin_notification);
			}
		}
	}

	private void weixinShare(boolean toFriendCircle) {
		// Rebuilds the shown month's key instead of reading the curKey field. It shares only when
		// that key lies within minKey..maxKey and its data is already cached, and cur_days is the
		// number of cached check-in entries for that month.
		int curKey = mCalendarView.getYear() * 100 + mCalendarView.getMonth()
				+ 1;
		if (minKey <= curKey && maxKey >= curKey) {
			if(mCalendarDataCache.get(curKey) == null){
				showToast("尚未加载到当前月的打卡天数，请稍后!");
				return;
			} else {
				MonthCalendarData monthCalendarData = mCalendarDataCache.get(curKey);
				int daysOfCurrentMonth = monthCalendarData.dateList.size();
				WeixinSharing weixin = WeixinSharing.getInstance();
				String shareUrl = monthCalendarData.shareWeixinUrl;
				String content = WEIXIN_SHARE_CALENDAR_CONTENT
						.replace("{month}", "" + (mCalendarView.getMonth() + 1))
						.replace("{cur_days}", "" + daysOfCurrentMonth)
						.replace("{total_days}", "" + totalDays);
				weixin.share(this, content, content, shareUrl, toFriendCircle);
			}
		} else {
			showToast("抱歉，当前日历超出你的打卡生涯!");
		}
	}

	private void weiboShare() {
		int curKey = mCalendarView.getYear() * 100 + mCalendarView.getMonth()
				+ 1;
		// Same range and cache checks as weixinShare; this path also passes the server-supplied
		// Weibo image URL.
		if (minKey <= curKey && maxKey >= curKey) {
			if(mCalendarDataCache.get(curKey) == null){
				showToast("尚未加载到当前月的打卡天数，请稍后!");
				return;
			} else {
				MonthCalendarData monthCalendarData = mCalendarDataCache.get(curKey);
				int daysOfCurrentMonth = monthCalendarData.dateList.size();

				String shareUrl = monthCalendarData.shareWeiboUrl;
				String imageUrl = monthCalendarData.shareWeiboImageUrl;
				String content = WEIBO_SHARE_CALENDAR_CONTENT
						.replace("{month}", "" + (mCalendarView.getMonth() + 1))
						.replace("{cur_days}", "" + daysOfCurrentMonth)
						.replace("{total_days}", "" + totalDays);

				SocialService.share(this, content, imageUrl, shareUrl);
			}
		} else {
			showToast("抱歉，当前日历超出你的打卡生涯!");
		}
	}

	private void initMaxKey() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;

		// Upper bound for fetching and sharing: in month 12 of year Y the key is Y*100+12, so any
		// later key fails the maxKey >= key checks.
		maxKey = year * 100 + month;
		d("maxKey:" + maxKey);
	}

	private void renderCalendar(int year, int month) {
		final int key = year * 100 + month;
		// curKey is set even for an out-of-range key, so a response still pending for an earlier
		// month will not repaint the view.
		curKey = key;
		// Out-of-range months send no request and leave the view's check-in days unchanged.
		if (minKey <= key && maxKey >= key) {
			if (mCalendarDataCache.indexOfKey(key) >= 0) {
				mCalendarView.setCheckinDays(mCalendarDataCache.get(key).dateList);
			} else {
				showIndicator();
				mClient.userCheckinCalendar(this, mUserId, year,  month,
						new DataResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									JsonElement response) {
								// handleCalendarData runs before hideIndicator, and its curKey
								// check decides whether this month is still the one shown.
								handleCalendarData(key, response.getAsJsonObject());
								hideIndicator();
							}

							@Override
							public void onFailure(ModelResponseException error,	JsonElement errorResponse) {
								hideIndicator();
								if (!handleCommonException(error)) {
									showToast(error.getMessage());
								}
							}
						});
			}
		}
	}

	private void handleCalendarData(int key, JsonObject response) {
		if (response != null) {
			// days is the total across all months, so each fetched month overwrites totalDays and
			// the share texts use the latest value.
			totalDays = response.get("days").getAsInt();
			// The label, medal and colour are only touched when the displayed total changes.
			if (!mCheckinDaysView.getText().equals("" + totalDays)) {
				mCheckinDaysView.setText("" + totalDays);
                if (CheckinUtils.isSpecialDay(totalDays)) {
                    mCheckinMedalView.setVisibility(View.VISIBLE);
                    mCheckinDaysView.setTextColor(getResources().getColor(R.color.common_checkin_special_day));
                } else {
                    mCheckinMedalView.setVisibility(View.GONE);
                    mCheckinDaysView.setTextColor(getResources().getColor(R.color.common_green));
                }
			}
			JsonObject datesJson = response.get("dates").getAsJsonObject();
			MonthCalendarData monthCalendarData = new MonthCalendarData();

			for (Map.Entry<String, JsonElement> entry : datesJson.entrySet()) {
				// Entries without an id are skipped and do not count toward cur_days in shares.
				if (entry.getValue().getAsJsonObject().get("id") != null) {
					long id = entry.getValue().getAsJsonObject().get("id")
							.getAsLong();
					int checkinDays = entry.getValue().getAsJsonObject()
							.get("num_checkin_days").getAsInt();
					Calendar dateCalendar = Calendar.getInstance();
					// A date key that fails to parse becomes the current time through formatTime.
					dateCalendar.setTime(formatTime(entry.getKey()));

					CalendarData item = new CalendarData();
					item.id = id;
					item.checkinDays = checkinDays;
					item.date = dateCalendar;

					monthCalendarData.dateList.add(item);
					// the first check-in day marks the earliest month that can be shown
					if (checkinDays == 1) {
						minKey = key;
					}
				}
			}

			// With no check-ins at all, minKey becomes the current month, equal to maxKey, so only
			// that month stays in range.
			if (totalDays == 0) {
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				minKey = year * 100 + month;
			}

			monthCalendarData.shareWeiboUrl = response.get("share_url_weibo").getAsString();
			monthCalendarData.shareWeiboImageUrl = response.get("image_url_weibo").getAsString();
			monthCalendarData.shareWeixinUrl = response.get("share_url_wechat").getAsString();
			d("WEIBO_SHARE_CALENDAR_URL:"+monthCalendarData.shareWeiboUrl);
			d("WEIBO_SHARE_CALENDAR_IMAGE_URL:"+monthCalendarData.shareWeiboImageUrl);
			d("WEIXIN_SHARE_CALENDAR_URL:"+monthCalendarData.shareWeixinUrl);

			// The data is cached even when the user has moved on, so coming back to this month
			// needs no new request.
			mCalendarDataCache.put(key, monthCalendarData);

			if(curKey == key){
				mCalendarView.setCheckinDays(monthCalendarData.dateList);
			}
		}
	}

	/**
	 * Unparseable strings yield the current time instead of throwing.
	 */
	private Date formatTime(String s) {
		Date date;
		try {
			date = format.parse(s);
		} catch (Exception e) {
			date = new Date();
		}
		return date;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCalendarDataCache.clear();
	}

	/**
	 * One check-in: its server id, the num_checkin_days count reported for that day, and the
	 * parsed date.
	 */
	class CalendarData {
		long id;
		int checkinDays;
		Calendar date;
	}

	/**
	 * Everything fetched for one month: its check-in entries plus the share URLs returned with
	 * them.
	 */
	private class MonthCalendarData{
		private List<CalendarData> dateList;
		private String shareWeiboUrl;
		private String shareWeiboImageUrl;
		private String shareWeixinUrl;

		private MonthCalendarData() {
			dateList = new ArrayList<CalendarData>();
		}
	}

	private class CalendarCellClickListener implements
			CalendarView.OnCheckinCellClickListener {

		@Override
		public void onCheckinCellClick(int day) {
			int month = mCalendarView.getMonth() + 1;
			int year = mCalendarView.getYear();
			int key = year * 100 + month;

			for (CalendarData data : mCalendarDataCache.get(key).dateList) {
				if (day == data.date.get(Calendar.DATE)) {
					Intent intent = CheckinDetailActivity.createIntent(
							CheckinCalendarActivity.this, mUserId, data.id,
							data.date);
					startActivity(intent);
				}
			}
		}
	}

	public void showIndicator() {
		if (mIndicatorWrapper != null) {
			mIndicatorWrapper.showIndicator();
		}
	}

	public void hideIndicator() {
		if (mIndicatorWrapper != null) {
			mIndicatorWrapper.hideIndicator();
		}
	}

	/**
	 * The notify model travels as JSON under the notify extra and is parsed back in onCreate.
	 */
	public static Intent createIntent(Context context, CheckinNotify checkinNotify) {
		Intent intent = new Intent(context, CheckinCalendarActivity.class);
		intent.putExtra(CHECKIN_USER_NOTIFY, Model.toJson(checkinNotify));
		return intent;
	}

}
