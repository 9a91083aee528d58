/*
 * Shows the More screen, a row of icon buttons whose click handlers open settings, feedback,
 * broadcasts, top-up, app recommendations or a logout dialog, plus two badges that count feedback
 * and broadcast items. onCreate registers a local broadcast receiver and binds to
 * NotificationService. When the connection delivers the feedback and broadcast helpers, their
 * sizes fill the badges, which are refreshed again on each onStart and each notification-updated
 * broadcast. Until the service connects, both helpers are null, so badge updates are skipped.
 * onDestroy undoes the registration and binding made in onCreate.
 */
package com.solvilix.common.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.notification.BroadcastHelper;
import com.solvilix.notification.FeedbackHelper;
import com.solvilix.notification.NotificationService;
import com.solvilix.notification.NotificationServiceConnection;
import com.solvilix.reader.Env;
import com.solvilix.reader.R;
import com.solvilix.reader.activity.BaseActivity;
import com.solvilix.reader.activity.CoinsActivity;
import com.solvilix.reader.activity.SettingActivity;
import com.solvilix.reader.fragment.FooterFragment;

public class MoreActivity extends BaseActivity implements FooterFragment.FragmentHolder{

	private ImageView mImgIcon;
	
	/**
	 * Parallel to mDrawableArray: view ID i gets drawable i, so both arrays must keep the same
	 * length and order.
	 */
	private int[] mImgIDArray = new int[]{R.id.img_setting, R.id.img_charge, R.id.img_exit};
	private int[] mDrawableArray = new int[]{com.solvilix.R.drawable.ic_more_setting, 
            R.drawable.ic_top_up, 
            com.solvilix.R.drawable.ic_exit};
	
	private ImageView mImgRecommend;
	private MoreActivity mContext;
	
	/**
	 * Badge views whose text is the item count; they are hidden when the count is zero.
	 */
	private TextView mFeedbackNotif;
	private TextView mBroadcastNotif;
	/**
	 * Both helpers come from the bound service and stay null until onServiceConnected runs.
	 */
	private FeedbackHelper mFeedbackHelper;
	private BroadcastHelper mBroadcastHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialize views
		setContentView(R.layout.activity_more);
		mFeedbackNotif = (TextView) findViewById(R.id.feedback_notif);
		mBroadcastNotif = (TextView) findViewById(R.id.broadcast_notif);
		mImgRecommend = (ImageView) findViewById(R.id.img_recommend);
		mContext = this;
		
		// Using ViewTreeObserver to change each img's layoutparam
		ViewTreeObserver observer = mImgRecommend.getViewTreeObserver();
	    // Sizes are only known after layout, so this copies the measured size of the recommend
	    // image onto the three icons; for example, a 120x90 recommend image gives each icon 120x90
	    // LinearLayout params.
	    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
                mBroadcastNotif.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        	
        	int width = mImgRecommend.getWidth();
        	int height = mImgRecommend.getHeight();
        	
            // Update layoutparams
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, height);
            // One LayoutParams instance is shared by all three icons, and each icon then gets the
            // drawable at the same index.
            for(int i = 0; i < mImgIDArray.length; i++)
            {
            	mContext.findViewById(mImgIDArray[i]).setLayoutParams(ll);
            
	            // Update imgs
	            mImgIcon = (ImageView) mContext.findViewById(mImgIDArray[i]);
	            mImgIcon.setBackgroundDrawable(getResources().getDrawable(
	                    mDrawableArray[i]));
            }
	        }
	    });
	    
	    // Register notification receiver and bind to the service
	    LocalBroadcastManager.getInstance(this).registerReceiver(
        		mNotificationReceiver, 
	        		new IntentFilter(NotificationService.NAME_NOTIFICATION_UPDATED));
	    Intent intent = new Intent(getApplicationContext(), NotificationService.class);
		// BIND_AUTO_CREATE creates the service if needed; the helpers arrive later through
		// mConnection, not here.
		bindService(intent, mConnection, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onStart() {
		// Refreshes the badges each time the screen becomes visible, using whichever helpers are
		// connected so far.
		updateNotification();
		super.onStart();
	}

	/**
	 * 
	 * 点击设置按钮，跳转到设置按钮页面
	 * @param v
	 */
	public void setting(View v) {
		d("setting");
		Intent i = new Intent(this, SettingActivity.class);
		startActivity(i);
	}
	
	/**
	 * 点击意见反馈按钮，如果已有反馈内容，则跳转到反馈列表，否则跳转到新建反馈页面
	 * 
	 * @param v
	 */
	public void feedback(View v) {
		d("feedback");
		// Before the service connects, or with zero feedback items, this opens the new-feedback
		// page instead of the list.
		if (mFeedbackHelper != null && mFeedbackHelper.getSize() > 0) {
			startActivity(new Intent(this, FeedbackListActivity.class));
		} else {
			startActivity(new Intent(this, FeedbackNewActivity.class));
		}
	}	
	
	/**
	 * 点击退出按钮
	 * 
	 * @param v
	 */
	public void exit(View v) {
		d("exit");
		this.logoutDialog();
	}

	/**
	 * 点击广播按钮
	 * 
	 * @param v
	 */
	public void broadcast(View v) {
		d("broadcast");
		// This check reads the shared Env helper, not mBroadcastHelper; with no helper or zero
		// items a toast is shown instead of opening the list.
		if (Env.mBroadcastHelper != null && Env.mBroadcastHelper.getSize() > 0) {
			startActivity(new Intent(this, BroadcastActivity.class));
		} else {
			showToast(R.string.no_broadcast_warning);
		}
	}

	/**
	 * 充值中心
	 * 
	 * @param v
	 */
	public void charge(View v) {
		d("topUp");
		Intent i = new Intent(this, CoinsActivity.class);
		startActivity(i);
	}
	
	/**
	 * 应用推荐
	 * 
	 * @param v
	 */
	public void recommendAPP(View v) {
		Intent intent = new Intent(this, RecommendActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Update total notifications
	 */
	private void updateNotification()
	{
		// Each badge is updated only when its helper exists, so nothing changes before the service
		// connects.
		if (mFeedbackHelper != null)
			updateNotification(mFeedbackNotif, mFeedbackHelper.getSize());
		
		if (mBroadcastHelper != null)
			updateNotification(mBroadcastNotif, mBroadcastHelper.getSize());
	}
	
	/**
	 * 
	 * Update total notifications
	 * @param notifView
	 * @param total
	 */
	private void updateNotification(TextView notifView, int total)
	{
		// INVISIBLE hides the badge but keeps its layout space; a count of 3 shows the text "3".
		if (total == 0)
		{
			notifView.setVisibility(View.INVISIBLE);
		}
		else
		{
			notifView.setText(Integer.toString(total));
			notifView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Left empty; it exists only to satisfy FooterFragment.FragmentHolder.
	 */
	@Override
	public void onArrowButtonClick(boolean isUp) {
		
	}
	
	/**
	 * Notification receiver
	 */
	private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver()
	{
		// Runs for each NAME_NOTIFICATION_UPDATED local broadcast registered in onCreate.
		@Override
		public void onReceive(Context context, Intent intent) {
			updateNotification();
		}
		
	};
	
	/**
	 * Notification connection
	 */
	private NotificationServiceConnection mConnection = new NotificationServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The helpers are read from mService after the superclass handler runs, and the badges
			// are refreshed at once.
			super.onServiceConnected(className, service);
			mFeedbackHelper = mService.getFeedbackHelper();
			mBroadcastHelper = mService.getBroadcastHelper();
			updateNotification();
		}
	};
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver and bindService calls in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
		unbindService(mConnection);
		super.onDestroy();
	}
}
