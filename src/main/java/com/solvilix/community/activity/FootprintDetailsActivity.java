/*
 * Shows one footprint article. onCreate reads the intent's "has_notify" flag to choose between
 * fetching the article by "id" and fetching the latest one. On success, layout() fills the like
 * and comment counters and loads a bundled HTML page into the WebView. When that page finishes,
 * the article is sent to a page script as JSON, and the page signals it is done by navigating to a
 * custom-scheme URL that swaps the loading view for the WebView. Like and comment actions update
 * the shared mArticle counts and report them to the caller through setResult, while touch dispatch
 * slides the bottom bar in and out on vertical drags.
 */
package com.solvilix.community.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.model.Footprint;
import com.solvilix.community.widget.CustomScrollView;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.Model;
import com.solvilix.sns.SocialService;
import com.solvilix.sns.WeixinSharing;

import org.apache.commons.lang.StringUtils;

@SuppressLint("SetJavaScriptEnabled")
public class FootprintDetailsActivity extends CommunityBaseActivity implements Animation.AnimationListener {
	/**
	 * runJs replaces {data} with the article JSON to build the call to the page's render function.
	 */
	private static final String JS_RENDER_FOOTPRINT_DATA = "javascript:renderArticle({data})";
	/**
	 * The page navigates to this prefix when rendering finishes, and shouldOverrideUrlLoading
	 * watches for it.
	 */
	private static final String COMMUNITY_RENDER_ARTICLE_FINISH = "shanbaycommunity://renderfinish";

	/**
	 * These select which label string getFormatedBottomText puts in front of the number.
	 */
	private static final int TYPE_LIKE = 0;
	private static final int TYPE_COMMENT = 1;
	private static final int TYPE_LIKE_PRESSED = 2;

	private final int REQUEST_CODE_NEW_COMMENT = 68; // 进入新评论页
	private final int REQUEST_CODE_LIST_COMMENT = 69; // 进入评论列表页
	private boolean mIsBottomBtnHide = false; // 底部按钮是否隐藏，用于滚动时隐藏底部按钮
	private boolean mIsAnim = false; // 是否正在播放滑出/滑进动画
	/**
	 * Pointer position from the previous DOWN or MOVE event, used to measure how far each move
	 * travelled.
	 */
	private float lastX = 0;
	private float lastY = 0;

	private View mLoadingView;
	private WebView mWebView;
	private CustomScrollView mCustomScrollView;
	private View mBottomView;
	private TextView mTvLike;
	private TextView mTvComment;
	private RelativeLayout mBottomContainer;

	private boolean mHasNotify; // 是否来源于通知，是应渲染最新文章
	/**
	 * Starts as the intent's id, or 0 when absent, and is overwritten with the loaded article's
	 * id, so later like and comment requests use the server's id even in the latest-article path.
	 */
	private long mArticleId;
	/**
	 * Null until a fetch succeeds, so the click, result and share handlers check it first; layout
	 * and runJs are only reached after a successful fetch.
	 */
	private Footprint.Article mArticle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_activity_footprint_details);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mArticleId = getIntent().getLongExtra("id", 0);
		mHasNotify = getIntent().getBooleanExtra("has_notify", false);

		mLoadingView = findViewById(R.id.loading);
		mWebView = (WebView) findViewById(R.id.html);
		mCustomScrollView = (CustomScrollView) findViewById(R.id.scroll);
		mBottomView = findViewById(R.id.bottom);
		mTvLike = (TextView) mBottomView.findViewById(R.id.like);
		mTvComment = (TextView) mBottomView.findViewById(R.id.comment);
		mBottomContainer = (RelativeLayout) findViewById(R.id.bottom_container);

		mWebView.setBackgroundColor(getResources().getColor(R.color.common_bg));
		// JavaScript must be on for runJs to call the page's render function.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new SampleWebViewClient());

		if (mHasNotify) {
			renderLatestArticle();
		} else {
			renderArticle();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_footprint_detail, menu);

		// Hides both Weixin share items when that app is not installed, leaving only the other
		// share and copy options.
		if (!WeixinSharing.isWXAppInstalled(this)) {
			menu.findItem(R.id.share_to_contract).setVisible(false);
			menu.findItem(R.id.share_to_zone).setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 监控动作栏图标点击
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home falls through to onBackPressed, so when the screen was opened from a notification
		// it also starts FootprintActivity.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		// 分享
		if (item.getItemId() == R.id.share_to_contract) {
			weixinShare(true); // 分享到好友对话
		} else if (item.getItemId() == R.id.share_to_zone) {
			weixinShare(false); // 分享微信朋友圈
		} else if (item.getItemId() == R.id.share_to_weibo) {
			weiboShare(); // 分享新浪微博
		} else if (item.getItemId() == R.id.copy_link) {
			copyUrl();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 从某个文章详情页进入，渲染对应文章
	 */
	private void renderArticle() {
		mClient.footprintArticle(this, mArticleId, new ModelResponseHandler<Footprint.Article>(Footprint.Article.class) {

			@Override
			public void onSuccess(int statusCode, Footprint.Article model) {
				mArticle = model;
				mArticleId = mArticle.id;
				layout();
			}

			@Override
			public void onFailure(ModelResponseException error, JsonElement errorResponse) {
				// Hides the spinner so a failed fetch does not leave the screen loading forever;
				// the WebView is left as it was.
				mLoadingView.setVisibility(View.GONE);
				if (!handleCommonException(error)) {
					showToast(error.getMessage());
				}
			}
		});
	}

	/**
	 * 从通知进入，渲染最新文章
	 */
	private void renderLatestArticle() {
		// Handles success and failure the same way as renderArticle, but sends no id; the id is
		// taken from the response instead.
		mClient.footprintLatestArticle(this, new ModelResponseHandler<Footprint.Article>(Footprint.Article.class) {

			@Override
			public void onSuccess(int statusCode, Footprint.Article model) {
				mArticle = model;
				mArticleId = mArticle.id;
				layout();
			}

			@Override
			public void onFailure(ModelResponseException error, JsonElement errorResponse) {
				mLoadingView.setVisibility(View.GONE);
				if (!handleCommonException(error)) {
					showToast(error.getMessage());
				}
			}
		});
	}

	/**
	 * 点赞
	 * 
	 * @param v
	 */
	public void like(View v) {
		// Only a loaded article that is not yet liked can be liked, so taps after a successful
		// like do nothing.
		if (mArticle != null && !mArticle.favored) {
			showProgressDialog();
			mClient.footprintArticleLike(this, mArticleId, new DataResponseHandler() {

				@Override
				public void onSuccess(int statusCode, JsonElement data) {
					dismissProgressDialog();
					mArticle.favored = true;
					// 改变已点赞 UI
					Drawable likedDrawable = getResources().getDrawable(R.drawable.icon_foot_like_press);
					mTvLike.setCompoundDrawablesWithIntrinsicBounds(null, likedDrawable, null, null);
					// Pre-increments the local count so the label shows the new total without
					// reloading, for example 4 becomes 5.
					mTvLike.setText(getFormatedBottomText(TYPE_LIKE_PRESSED, ++mArticle.numFavor));

					Intent intent = new Intent();
					intent.putExtra("num_comment", mArticle.numComments);
					intent.putExtra("num_favor", mArticle.numFavor);
					// Result code 51 carries both counts back to the caller, in the same shape
					// that onActivityResult sends.
					setResult(51, intent);
				}

				@Override
				public void onFailure(ModelResponseException error, JsonElement errorResponse) {
					if (!handleCommonException(error)) {
						showToast(error.getMessage());
					}
				}
			});
		}
	}

	/**
	 * 没有评论进入新评论页，已有评论进入评论列表页
	 * 
	 * @param v
	 */
	public void comment(View v) {
		if (mArticle == null) {
			showToast("正在加载!");
		} else if (mArticle.numComments > 0) {
			startActivityForResult(FootprintCommentActivity.createIntent(this, mArticleId), REQUEST_CODE_LIST_COMMENT);
		} else {
			startActivityForResult(FootprintNewCommentActivity.createIntent(this, mArticleId), REQUEST_CODE_NEW_COMMENT);
		}
	}

	/**
	 * Requires mArticle to be set. The unliked branch sets no drawable, so the layout's default
	 * icon stays, and the page load at the end is what later triggers runJs.
	 */
	private void layout() {
		mTvComment.setText(getFormatedBottomText(TYPE_COMMENT, mArticle.numComments));

		if (mArticle.favored) {
			Drawable likedDrawable = getResources().getDrawable(R.drawable.icon_foot_like_press);
			mTvLike.setCompoundDrawablesWithIntrinsicBounds(null, likedDrawable, null, null);
			mTvLike.setText(getFormatedBottomText(TYPE_LIKE_PRESSED, mArticle.numFavor));
		} else {
			mTvLike.setText(getFormatedBottomText(TYPE_LIKE, mArticle.numFavor));
		}

		mWebView.loadUrl("file:///android_asset/community/article.html");
	}

	private void runJs() {
		String dataStr = Model.toJson(mArticle);
		String javascript = JS_RENDER_FOOTPRINT_DATA.replace("{data}", dataStr);
		// Escapes % as %25 because a javascript: URL is percent-decoded before it runs, so a
		// literal % in the JSON, such as "50%", would otherwise be read as an escape sequence.
		mWebView.loadUrl(javascript.replace("%", "%25"));
	}

	/**
	 * 评论成功返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mArticle != null) {
			// 36 is the code FootprintNewCommentActivity sets after posting; from the list page,
			// either 32 or 36 is accepted.
			boolean isNewComment = (requestCode == REQUEST_CODE_NEW_COMMENT && resultCode == 36);
			boolean isReplyComment = (requestCode == REQUEST_CODE_LIST_COMMENT && (resultCode == 32 || resultCode == 36));

			if (isNewComment) {
				// A new comment adds one locally. The list page instead reports its own count in
				// "num_comment", and the current value is kept if that extra is missing.
				mTvComment.setText(getFormatedBottomText(TYPE_COMMENT, ++mArticle.numComments));
			} else if (isReplyComment && data != null) {
				mArticle.numComments = data.getIntExtra("num_comment", mArticle.numComments);
				mTvComment.setText(getFormatedBottomText(TYPE_COMMENT, mArticle.numComments));
			}

			// 回传评论数和点赞数
			Intent intent = new Intent();
			intent.putExtra("num_comment", mArticle.numComments);
			intent.putExtra("num_favor", mArticle.numFavor);
			// Sent on every return while an article is loaded, even when no count changed.
			setResult(51, intent);
		}
	}

	/**
	 * 微信分享
	 */
	private void weixinShare(boolean isContract) {
		// Requires a loaded article with a non-blank title; otherwise only a toast is shown.
		if (mArticle != null && !StringUtils.isBlank(mArticle.title)) {
			String shareText = getResources().getString(R.string.share_weixin_footprint);
			String title = mArticle.title;

			WeixinSharing weixin = WeixinSharing.getInstance();
			String fullTitle = shareText + title;

			// Because the colon is optional in this regex, the prefix is removed whether or not it
			// has a full-width colon; weiboShare removes only the exact phrase including the
			// colon.
			fullTitle = fullTitle.replaceAll("Quora精选：?", ""); // 去掉无关字眼

			// The same fullTitle is passed in both text positions.
			weixin.share(this, (fullTitle), fullTitle, mArticle.shareUrl, isContract);
		} else {
			showToast("正在加载，请稍后！");
		}
	}

	/*
	 * 微博分享
	 */
	private void weiboShare() {
		if (mArticle != null && !StringUtils.isBlank(mArticle.title)) {
			String title = getResources().getString(R.string.share_weibo_footprint) + mArticle.title;
			title = title.replace("Quora精选：", ""); // 去掉无关字眼
			SocialService.share(this, title, mArticle.shareUrl);
		} else {
			showToast("正在加载，请稍后！");
		}
	}

	/**
	 * 拷贝分享url到剪贴板
	 */
	@SuppressLint("NewApi")
	private void copyUrl() {
		// A blank share URL is treated the same as an article that is still loading.
		if (mArticle == null || StringUtils.isBlank(mArticle.shareUrl)) {
			showToast("正在加载，请稍后！");
			return;
		}

		String shareUrl = StringUtils.trim(mArticle.shareUrl);
		// Levels above API 11 use the content ClipboardManager with ClipData; level 11 and below
		// fall back to android.text.ClipboardManager.
		if (Build.VERSION.SDK_INT > 11) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// 新建一个clipdata对象,传递一个文本型数据到系统的剪贴板
			clipboard.setPrimaryClip(ClipData.newPlainText("text", shareUrl));
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(shareUrl);
		}

		showToast("链接已复制到剪贴板!");
	}

	/**
	 * 根据类型和数量返回对应格式的底部文本<br/>
	 * type：TYPE_LIKE = 点赞, TYPE_COMMENT = 评论, TYPE_LIKE_PRESSED = 已点赞
	 * 
	 * @param type
	 * @param num
	 * @return
	 */
	private Spannable getFormatedBottomText(int type, int num) {
		// Stays empty when the type is unknown or the label resource is blank.
		Spannable bottomTextSpan = new SpannableString("");
		String textStr = "";

		switch (type) {
		case TYPE_LIKE:
			textStr = getResources().getString(R.string.footprint_bottom_like);
			break;
		case TYPE_COMMENT:
			textStr = getResources().getString(R.string.footprint_bottom_comment);
			break;
		case TYPE_LIKE_PRESSED:
			textStr = getResources().getString(R.string.footprint_bottom_favored);
			break;
		}

		if (StringUtils.isNotBlank(textStr)) {
			textStr += num;
			bottomTextSpan = new SpannableString(textStr);
			// Colors only the trailing digits green: a 5-character label with num 12 gives a
			// 7-character text, and the span covers positions 5 to 7. For a negative number the
			// minus sign is colored too.
			bottomTextSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_green)), textStr.length() - String.valueOf(num).length(), textStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}

		return bottomTextSpan;
	}

	/**
	 * 返回键监听
	 */
	@Override
	public void onBackPressed() {
		// When the screen came from a notification, FootprintActivity is started before this
		// screen closes.
		if (mHasNotify) {
			startActivity(new Intent(this, FootprintActivity.class));
		}

		super.onBackPressed();
	}

	/**
	 * Used to open a specific article; has_notify stays false.
	 */
	public static Intent createIntent(Context context, long articleId) {
		Intent intent = new Intent(context, FootprintDetailsActivity.class);
		intent.putExtra("id", articleId);
		return intent;
	}

	/**
	 * With notify true, onCreate fetches the latest article and never reads an id.
	 */
	public static Intent createIntent(Context context, boolean notify) {
		Intent intent = new Intent(context, FootprintDetailsActivity.class);
		intent.putExtra("has_notify", notify);
		return intent;
	}

	/**
	 * 模拟使底部 bar 随着滑动移动
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The event is always delivered to the views first; the rest of this method only drives
		// the bottom bar.
		super.dispatchTouchEvent(ev);
		// While a slide is running, events are ignored, so lastX and lastY are not updated and no
		// second animation can start.
		if (mIsAnim) {
			return false;
		}

		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float disY = Math.abs(y - lastY);
			float disX = Math.abs(x - lastX);
			boolean isUP = y > lastY ? true : false;
			lastX = x;
			lastY = y;

			// A mostly vertical move, under 8 px across and over 8 px along, hides a visible bar
			// when isUP is false and shows a hidden bar when isUP is true. For example, a move
			// from y 300 to y 280 with x unchanged gives disY 20 and isUP false, which starts
			// btn_bottom_down.
			if (disX < 8 && disY > 8 && !mIsBottomBtnHide && !isUP) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.btn_bottom_down);
				animation.setFillAfter(true);
				animation.setAnimationListener(this);
				mBottomContainer.startAnimation(animation);
			} else if (disX < 8 && disY > 8 && mIsBottomBtnHide && isUP) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.btn_bottom_up);
				animation.setFillAfter(true);
				animation.setAnimationListener(this);
				mBottomContainer.startAnimation(animation);
			} else {
				// Leaving here skips the flag flip below, so state only toggles when an animation
				// was started.
				break;
			}

			// Flipped right after startAnimation; the listener callbacks run later during drawing,
			// so they already see the target state.
			mIsBottomBtnHide = !mIsBottomBtnHide;
			mIsAnim = true;
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * 动画结束重新布局后底边框
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// fillAfter keeps the view at its slid position, so visibility is set here to match the
		// final state.
		if (mIsBottomBtnHide) {
			mBottomContainer.setVisibility(View.GONE);
		} else {
			mBottomContainer.setVisibility(View.VISIBLE);
		}

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCustomScrollView.getLayoutParams();
		// When the bar is shown again, the scroll view gets back a bottom margin equal to the
		// bar's height so the bar does not cover content.
		if (!mIsBottomBtnHide) { // 重新布局滚动窗口大小
			lp.setMargins(0, 0, 0, mBottomContainer.getHeight());
			mCustomScrollView.setLayoutParams(lp);
		}

		mIsAnim = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCustomScrollView.getLayoutParams();
		if (mIsBottomBtnHide) { // 向下滑动动画开始之前重新布局滚动窗口大小，不然会移下个底边框
			lp.setMargins(0, 0, 0, 0);
			mCustomScrollView.setLayoutParams(lp);
		}
	}

	private class SampleWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * 网页加载完运行js方法（如 渲染）
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after every page finish, including the bundled article page, to push the
			// article JSON into it.
			runJs();
		}

		/**
		 * 做为接收 Js 处理完成标识触发器
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The finish URL reveals the WebView and hides the loading view.
			if (url.startsWith(COMMUNITY_RENDER_ARTICLE_FINISH)) {
				mLoadingView.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
			}

			// Web links are opened by an external activity, and any failure to start one is
			// ignored.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				// 拦截 webview 内的超链接，由系统浏览器打开页面
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				} catch (Exception e) {
				}
			}

			// Returning true for every URL keeps the WebView on the bundled page, including for
			// the finish-signal URL.
			return true;
		}
	}
}
