/*
 * Finds the device's location and asks the server which time zone it falls in, then lets the user
 * switch to it. A tap on the time-zone row checks both location permissions and starts the
 * location client. The listener retries failed fixes and, on a good fix, stops location and calls
 * fetchTimeZone. That method encrypts the coordinates, queries the server and shows a comparison
 * dialog; confirming calls saveTimeZone, which sends the same encrypted gps and authInfo fields,
 * then updates the label and posts a TimeZoneEvent. The client is created in onCreate and
 * destroyed in onDestroy, and both requests are bound to the DESTROY event.
 */
package com.solvilix.biz.misc.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.solvilix.R;
import com.solvilix.api.checkin.CheckinApiService;
import com.solvilix.api.checkin.model.Gps;
import com.solvilix.api.checkin.model.TimeZone;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.TimeZoneEvent;
import com.solvilix.yasc.SecurityToken;
import com.solvilix.yasc.Yasc;

import org.apache.commons.lang.StringUtils;

import rx.schedulers.Schedulers;

public class TimeZoneSettingActivity extends SnapshotFeedbackActivity implements View.OnClickListener {

    // 定位
    private AMapLocationClient locationClient;
    /**
     * Default-constructed option; startLocation hands this object to the client before each start.
     */
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();

    /**
     * authInfo and gps are set by fetchTimeZone and read again by saveTimeZone, so a save only
     * makes sense after a query has filled them.
     */
    private String authInfo;
    private Gps gps;
    /**
     * Current zone: starts as the "time_zone" extra, is replaced after a successful save, and is
     * what showTimeZoneDialog compares the server's answer against.
     */
    private String timeZone;
    private TextView timeZoneLabel;
    private View timeZoneView;

    // retry count
    private int retryCount = 0;

    /**
     * Each null result or result with a non-zero getErrorCode() adds one to retryCount. Attempts 1–3 return
     * quietly without stopping the client. On the 4th, retryCount goes back to 0, location is
     * stopped, and getErrorInfo() is toasted if a result exists.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null == location || location.getErrorCode() != 0) {
                if (++retryCount >= 4) {
                    retryCount = 0;
                    stopLocation();
                    if (location != null) {
                        toast("定ø位失败: " + location.getErrorInfo());
                    }
                }
                return;
            }
            try {
                // Stopping first keeps the client from delivering more fixes that would start more
                // queries; it also dismisses the "locating" loading view before fetchTimeZone
                // shows its own.
                stopLocation();
                fetchTimeZone(location.getLongitude(), location.getLatitude());
            } catch (Exception e) {
                toast(e.getMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_time_zone);
        // Null if the activity was started without createIntent; TextView shows null as empty
        // text.
        timeZone = getIntent().getStringExtra("time_zone");
        timeZoneLabel = (TextView) findViewById(R.id.time_zone_label);
        timeZoneLabel.setText(timeZone);
        timeZoneView = findViewById(R.id.other_setting_time_zone);
        timeZoneView.setOnClickListener(this);

        //初始化client
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 高德定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // High-accuracy mode without GPS first, a 30000 ms HTTP timeout, a 2000 ms interval
        // between fixes, and address lookup enabled.
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setGpsFirst(false);
        mOption.setHttpTimeOut(30000L);
        mOption.setInterval(2000L);
        mOption.setNeedAddress(true);
        mOption.a(true);
        mOption.d(true);
        return mOption;
    }

    /**
     * Encrypts "longitude:latitude" (e.g. "121.47:31.23") with a SecurityToken keyed by
     * Yasc.getMd5(Yasc.getP(this)), then builds authInfo as "a:<package name>:<iv>". Both are kept
     * in fields because saveTimeZone sends the same pair to updateTimeZone.
     */
    private void fetchTimeZone(double longitude, double latitude) {
        try {
            // Double concatenation uses Double.toString, so 121.4737 and 31.2304 give
            // "121.4737:31.2304".
            String gpsInfo = longitude + ":" + latitude;
            String md5 = Yasc.getMd5(Yasc.getP(TimeZoneSettingActivity.this));
            SecurityToken securityToken = new SecurityToken(md5);
            gps = new Gps();
            gps.gps = securityToken.encrypt(gpsInfo).trim();
            // authInfo is built only after encrypt succeeds, so it carries the IV of the token
            // that produced gps.gps.
            authInfo = "a" + ":" + TimeZoneSettingActivity.this.getPackageName() + ":" + securityToken.getIv();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Catches the case where the try block above failed before authInfo was set, e.g. on the
        // first run if key or encryption throws.
        if (gps == null || StringUtils.isBlank(authInfo)) {
            toast("获取位置信息失败");
            return;
        }

        // This loading view is dismissed in both onFailure and handleTimeZone, so every outcome
        // clears it.
        showLoading();
        CheckinApiService.getInstance(this)
                .queryTimeZone(gps, authInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(TimeZoneSettingActivity.this.<TimeZone>bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<TimeZone>() {
            @Override
            public void onFailure(RespException e) {
                dismissLoading();
                // The error is toasted only when handleException returns false.
                if (!handleException(e)) {
                    toast(e.getMessage());
                }
            }

            @Override
            public void onSuccess(TimeZone timeZone) {
                handleTimeZone(timeZone);
            }

            public void handleTimeZone(final TimeZone timeZone) {
                dismissLoading();
                showTimeZoneDialog(timeZone);
            }
        });

    }

    /**
     * StringUtils.equals is null-safe, and two nulls count as equal. If the server's zone differs,
     * confirming calls saveTimeZone to save it. If it matches, the dialog is only informational.
     * Neither dialog can be cancelled, so the user must press a button.
     */
    private void showTimeZoneDialog(final TimeZone timeZone) {
        if (!StringUtils.equals(timeZone.timezone, this.timeZone)) {
            new AlertDialog.Builder(this)
                    .setMessage(String.format("你当前所处时区为：%s，是否需要切换", timeZone.timezone))
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            saveTimeZone();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).setCancelable(false).show();
        }else{
            new AlertDialog.Builder(this)
                    .setMessage(String.format("你当前所处时区为：%s，不需要修改哦", this.timeZone))
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setCancelable(false).show();
        }
    }

    /**
     * Sends the encrypted gps and authInfo left by the last fetchTimeZone, not a new location fix.
     */
    private void saveTimeZone() {
        showLoading();
        CheckinApiService.getInstance(this)
                .updateTimeZone(gps, authInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(TimeZoneSettingActivity.this.<TimeZone>bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<TimeZone>() {
            @Override
            public void onSuccess(TimeZone timeZone) {
                handleTimeZone(timeZone);
            }

            public void handleTimeZone(final TimeZone timeZone) {
                // Updating the field first makes a later showTimeZoneDialog compare against the
                // saved zone; the event lets subscribers on the event bus learn of the change.
                TimeZoneSettingActivity.this.timeZone = timeZone.timezone;
                timeZoneLabel.setText(TimeZoneSettingActivity.this.timeZone);
                EventBusHelper.post(new TimeZoneEvent(timeZone.timezone));
                dismissLoading();
            }

            @Override
            public void onFailure(RespException e) {
                dismissLoading();
                if (!handleException(e)) {
                    toast(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the time-zone row is registered with this listener.
        if (v == timeZoneView) {
            startLocation();
        }
    }

    private void startLocation() {
        // Both coarse and fine location must already be granted; no runtime request is made here,
        // and the else branch only shows an explanatory dialog.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // 有权限
            showLoading("正在定位，请稍等");
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation(); // 启动定位
        } else {
            // 没有权限
            new AlertDialog.Builder(this)
                    .setMessage("无法获取定位，请在系统设置中开启定位服务。（设置>隐私>定位服务>示例应用）")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setCancelable(false).show();
        }
    }

    private void stopLocation() {
        dismissLoading();
        // Also used by the listener after a success or the fourth failure, which is why it
        // dismisses the loading view shown by startLocation.
        locationClient.stopLocation();// 停止定位
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the client is torn down while the activity is still
        // valid.
        releaseLocation();
        super.onDestroy();
    }

    /**
     * 退出时销毁定位
     */
    private void releaseLocation() {
        // The null check and the nulling below make a second call do nothing.
        if (locationClient != null) {
            locationClient.onDestroy();// 销毁定位客户端。
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Puts the zone under "time_zone", the key onCreate reads.
     */
    public static Intent createIntent(Context context, String timeZone) {
        Intent intent = new Intent(context, TimeZoneSettingActivity.class);
        intent.putExtra("time_zone", timeZone);
        return intent;
    }
}
