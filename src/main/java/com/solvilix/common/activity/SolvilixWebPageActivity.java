/*
 * Shows a web page in a WebView that carries the app's session cookies and a custom user agent,
 * and offers sharing and link copying from the action bar. onCreate copies the application's
 * CookieStore cookies into CookieManager for APIClient.DOMAIN, then loads the "url" extra.
 * SampleWebClient shows the loading view while a page loads, sets mUrl to the last finished page
 * and then calls runJs, whose scripts send the page title and description back through JSObject.
 * The share actions read those two fields and refuse to share until the page has reported them.
 */
package com.solvilix.common.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.solvilix.R;
import com.solvilix.app.BaseApplication;
import com.solvilix.http.APIClient;
import com.solvilix.sns.SocialService;
import com.solvilix.sns.WeixinSharing;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

@SuppressLint({"SetJavaScriptEnabled","NewApi"})
public class SolvilixWebPageActivity extends CommonBaseActivity {
	
	private WebView mWebView = null;
	private LinearLayout mLoadingView;
	
	private SampleWebClient mSampleWebClient;
	private String mUrl;
	private String mShareDesp;
	private String mShareTitle;
	
	// Holds SDK_INT; the menu, the script step and the clipboard choice all compare it with API
	// level 11.
	private int mAPIVersion;
	
	// Both limits are counted in bytes of the text in the platform default charset, not in
	// characters.
	private final int WEIXIN_TITLE_MAX_LENGTH = 512;
	private final int WEIXIN_DESPRITION_MAX_LENGTH = 1024;
	
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_solvilix_webpage);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mSampleWebClient = new SampleWebClient();
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUserAgentString(getUserAgent());
		// The jsobject bridge is registered only on API 17 and later, where page scripts can reach
		// only methods marked @JavascriptInterface.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			mWebView.addJavascriptInterface(new JSObject(), "jsobject");
		mWebView.setWebViewClient(mSampleWebClient);
		mLoadingView = (LinearLayout) findViewById(R.id.loading);
		
		// Created before any cookie is set, since older platforms need it to sync CookieManager.
		CookieSyncManager.createInstance(this);
		BaseApplication app = (BaseApplication) getApplication();
		CookieStore store = app.getCookieStore();
		List<Cookie> cookies = store.getCookies();
		if (cookies != null){
			for (Cookie cookie : cookies) {
				// Each cookie is written as name=value; with no path, expiry or other attributes,
				// under APIClient.DOMAIN.
				String strCookie = cookie.getName() + "=" + cookie.getValue() + ";";
				CookieManager.getInstance().setCookie(APIClient.DOMAIN, strCookie);
			}
		}
		
		mAPIVersion = android.os.Build.VERSION.SDK_INT;
		
		mUrl = getIntent().getStringExtra("url");
		// A blank or missing extra leaves the WebView empty.
		if (StringUtils.isNotBlank(mUrl))
			mWebView.loadUrl(mUrl);
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Below API 11 no menu is inflated, though true is still returned.
		if (mAPIVersion >= 11) {
			getMenuInflater().inflate(R.menu.actionbar_webpage, menu);
			// Both WeixinSharing items are hidden when its app is not installed, while the other
			// items stay visible.
			if (!WeixinSharing.isWXAppInstalled(this)) {
				menu.findItem(R.id.share_to_contract).setVisible(false);
				menu.findItem(R.id.share_to_zone).setVisible(false);
			}
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.share_to_contract) {
			weixinShare(mUrl, true);
		}
		else if (item.getItemId() == R.id.share_to_zone) {
			weixinShare(mUrl, false);
		}
		else if (item.getItemId() == R.id.share_to_weibo) {
			weiboShare(mUrl);
		}
		else if (item.getItemId() == R.id.copy_link) {
			copyUrl(mUrl);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first and leaves the activity only when there is
		// none.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else 
			super.onBackPressed();
	}
		
	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			try {
				// The view is detached from its parent and emptied before destroy(); any exception
				// is printed and swallowed so super.onDestroy() still runs.
				ViewGroup parent = (ViewGroup) mWebView.getParent();
				if (parent != null) {
					parent.removeView(mWebView);
				}
				mWebView.removeAllViews();
				mWebView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
	
	private class SampleWebClient extends WebViewClient{		
		private final String SHANABY_WEB_SITE_PATTERN = "http://www.vocabsite.example/";
		
		public void onPageStarted(WebView view, String url,	Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mLoadingView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			// The share fields are cleared at each page start, so sharing waits for the new page's
			// values instead of reusing the previous page's.
			mShareDesp = null;
			mShareTitle = null;
		}
		
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mLoadingView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			// mUrl follows the last finished page, so share and copy use the current address
			// rather than the one first opened.
			mUrl = url;
			
			if (mAPIVersion >= 11)
				runJs();
		}
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links under the site prefix stay in this WebView; any other URL goes to an
			// ACTION_VIEW intent, and a failure to start it, such as no matching app, is ignored.
			// Returning true means the WebView never follows a link on its own.
			if (StringUtils.startsWith(url, SHANABY_WEB_SITE_PATTERN)) {							
				mWebView.loadUrl(url);
			} else {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				} catch (Exception e) {}
			}
			return true;
		}
	}
	
	// Page JavaScript calls these methods through the name jsobject, and the WebView runs them on
	// its own background thread, not the UI thread.
	public class JSObject {
	    @JavascriptInterface
	    public void fetchShareDescription(String desp) {
	    		mShareDesp = desp;
	    }
	    
	    @JavascriptInterface
	    public void fetchShareTitle(String title) {
	    		mShareTitle = title;
	    }
	}
	
	private void runJs() {
		// Each javascript: URL runs in the current page: the first title element's innerHTML and
		// the content of the element named description are passed to the two JSObject setters.
		mWebView.loadUrl("javascript:window.jsobject.fetchShareTitle(''+document.getElementsByTagName('title')[0].innerHTML + '')");	
		mWebView.loadUrl("javascript:window.jsobject.fetchShareDescription(''+ document.getElementsByName('description')[0].content + '')");
	}
	
	private void weixinShare(String url, boolean isContract) {
		// Both values are required; if either is blank, the page has not reported it yet.
		if (StringUtils.isBlank(mShareTitle) || StringUtils.isBlank(mShareDesp)) {
			showToast("页面还未加载完成!");
			return;
		}
		
		WeixinSharing weixin = WeixinSharing.getInstance();
		String title = mShareTitle.trim();
		String description = mShareDesp.trim();
		// Example: a 200-character title in a charset that uses three bytes per character is 600
		// bytes, more than 512, so the share is refused.
		if (title.getBytes().length > WEIXIN_TITLE_MAX_LENGTH || 
				description.getBytes().length > WEIXIN_DESPRITION_MAX_LENGTH) {
			showToast("分享字数过多!");
			return;
		}
		
		weixin.share(this, title, description, url, isContract);
	}
	
	private void weiboShare(String url) {
		// Weibo sharing needs only the title, not the description.
		if (StringUtils.isBlank(mShareTitle)) {
			showToast("页面还未加载完成!");
			return;
		}
		
		SocialService.share(this, mShareTitle.trim(), url);
	}
	
	@SuppressLint("NewApi")
	private void copyUrl(String url) {
		// Above API 11 the content ClipboardManager is used; on API 11 and below the older text
		// one is used.
		if (mAPIVersion > 11) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("text", url.trim()));
		}
		else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(url.trim());
		}
		showToast("链接已复制到剪贴板!");
	}
	
	private String getUserAgent() {
		// Falls back to "unknown" when the package info cannot be read.
		String version = "unknown";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result has the form package/versionName (Android,release,model,manufacturer).
		return 	getPackageName() + "/" + version + 
				" (Android," + Build.VERSION.RELEASE + "," + Build.MODEL + "," + Build.MANUFACTURER + ")";
	}
	
	public static Intent createIntent(Context context,String url){
		Intent i = new Intent(context,SolvilixWebPageActivity.class);
		i.putExtra("url", url);
		return i;
	}
}
