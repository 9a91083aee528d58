/*
 * Base activity for the app's screens. When content is set, it installs a toolbar from the layout
 * as the support action bar. It maps the hardware volume keys to the music stream, reports
 * lifecycle events to EasyTracker and Umeng's MobclickAgent, and offers loading-dialog and toast
 * helpers. The loading dialog and the network-failure toast are created lazily, kept in fields and
 * reused, and onDestroy dismisses the dialog. handleException sends response errors to those
 * helpers, and BaseFragment forwards its own calls to the same methods.
 */
package com.solvilix.base.android;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.solvilix.R;
import com.solvilix.base.http.exception.HttpRespException;
import com.solvilix.base.http.exception.NetworkRespException;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.base.mvp3.BaseMvpActivity;
import com.solvilix.biz.common.cview.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import es.dmoral.toasty.Toasty;

public abstract class BaseActivity extends BaseMvpActivity {

    /**
     * Uses the runtime subclass's fully qualified name, so each concrete activity logs under its
     * own tag.
     */
    protected final String tag = this.getClass().getName();

    /**
     * Created on the first showLoading and set back to null by dismissLoading, so null means no
     * dialog is held.
     */
    private LoadingDialog loadingDialog;

    private AudioManager audioManager;

    //必须适配layout文件中的这个ID
    private Toolbar toolbar;

    /**
     * Built on the first network error and reused by every later call.
     */
    private Toast networkToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only an action bar supplied by the theme exists here; a toolbar installed later through
        // setContentView gets the same up-arrow setting in initToolbar.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Cached for onKeyDown, which uses it on every volume key press.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        logDebug("onCreate");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        // Volume keys always adjust the music stream, with a sound and the system volume UI, and
        // are reported as handled so the superclass never sees them; every other key goes to the
        // superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);

                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);

                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    /**
     * Once a toolbar is found it is cached and returned with no further lookup or
     * setSupportActionBar. If findToolbar returns null the field stays null, so a later call, for
     * example after another setContentView, searches again.
     */
    protected Toolbar initToolbar() {
        if( toolbar == null) {
            toolbar = findToolbar();
            if(toolbar != null) {
                setSupportActionBar(toolbar);
                ActionBar actionBar = getSupportActionBar();
                if(actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        }
        return toolbar;
    }

    /**
     * Subclasses can override this to supply a toolbar with a different ID; the default looks up
     * toolbar_base in the current content.
     */
    protected Toolbar findToolbar() {
        return (Toolbar) findViewById(R.id.toolbar_base);
    }

    /*
    setContentView后就会执行这个函数,有时需要重写这个来更换Toolbar
     */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);

        // Must come after super.setContentView, because the toolbar lookup needs the inflated
        // layout.
        initToolbar();
    }

    /**
     * With a toolbar, returns its measured height, which is 0 before layout has run. Without one,
     * resolves the theme's actionBarSize to pixels, or returns 0 if the attribute does not
     * resolve; for example, 56dp at density 3 gives 168 pixels.
     */
    public int getToolbarHeight() {
        int actionBarHeight = 0;

        if( initToolbar() != null) {
            actionBarHeight = initToolbar().getHeight();
        } else {
            //利用这个Attr可以进行初始的获取系统默认的
            TypedValue actionbarSizeTv = new TypedValue();
            if (getTheme().resolveAttribute(R.attr.actionBarSize, actionbarSizeTv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(actionbarSizeTv.data, getResources()
                        .getDisplayMetrics());
            }
        }
        return actionBarHeight;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logDebug("onNewIntent:" + intent);
    }

    @Override protected void onStart() {
        super.onStart();
        //恢复toolbar背景为不透明
        if( toolbar != null && toolbar.getBackground() != null) {
            toolbar.getBackground().setAlpha(255);
        }

        // Analytics errors are printed and swallowed so they cannot stop the lifecycle;
        // activityStop in onStop is the matching call.
        try {
            EasyTracker.getInstance(this).activityStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logDebug("onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
        logDebug("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        logDebug("onPause");
    }

    @Override protected void onStop() {
        super.onStop();
        try {
            EasyTracker.getInstance(this).activityStop(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logDebug("onStop");
    }

    @Override
    protected void onDestroy() {
        logDebug("onDestroy");
        // Runs before super.onDestroy so the dialog is closed while the window still exists.
        dismissLoading();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logDebug("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        logDebug("onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }


    public abstract void home();

    //toolbar中的menu返回按钮
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate and initToolbar just finishes this activity; it
            // does not call home().
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    /**
     * Does nothing when no dialog is held; clearing the field makes the next showLoading build a
     * new dialog.
     */
    public void dismissLoading() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showLoading() {
        showLoading(null);
    }

    /**
     * Skipped while the activity is finishing. An existing dialog is reused, so a second call only
     * shows it again with the new message; the no-argument overload passes null.
     */
    public void showLoading(String message) {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show(message);
        }
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showErrorToast(String msg){
        Toasty.error(this, msg, Toast.LENGTH_SHORT, true).show();
    }

    public void showSuccessToast(String msg){
        Toasty.success(this, msg, Toast.LENGTH_SHORT, true).show();
    }

    public void showWarningToast(String msg){
        Toasty.warning(this, msg, Toast.LENGTH_SHORT, true).show();
    }

    public void toastResId(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    //处理在任何页面可能发生的错误
    public boolean handleException(RespException e) {
        dismissLoading();

        if (e instanceof HttpRespException && ((HttpRespException) e).getHttpCode() == 404) {
            showServerError();
            return true;
        } else if (e instanceof NetworkRespException) {
            showNetworkError();
            return true;
        }
        return false;
    }

    /**
     * The custom-view toast uses the network-failure layout and is centred with no offset; both
     * branches call show, so the first call also displays it.
     */
    public void showNetworkError() {
        if (!isFinishing()) {
            if (networkToast == null) {
                View view = LayoutInflater.from(this).inflate(R.layout.biz_layout_network_failure, null);
                networkToast = new Toast(this);
                networkToast.setView(view);
                networkToast.setGravity(Gravity.NO_GRAVITY, 0, 0);
                networkToast.setDuration(Toast.LENGTH_SHORT);
                networkToast.show();
            } else {
                networkToast.show();
            }
        }
    }

    public void showServerError() {
        toast(getString(R.string.common_text_msg_server_failure));
    }

    protected void logDebug(String msg) {
        Log.d(tag, msg);
    }

    /**
     * Same as bindToLifecycle: the stream ends with the lifecycle event that matches the one it
     * was bound in.
     */
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindLifecycle() {
        return bindToLifecycle();
    }
}
