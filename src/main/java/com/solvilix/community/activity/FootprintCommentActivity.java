/*
 * Shows the comments of one article as a paged list and lets the user post a new comment or reply
 * to a listed one. Each page is fetched through mClient when the endless scroll listener fires.
 * New ids are appended to mCommentList and recorded in mCommentIdSet, so overlapping pages add no
 * duplicates. Comments the user posts are inserted at the top and raise the local total, which is
 * returned to the caller as "num_comment". Unsent reply drafts are kept per comment id in
 * mReplyMap and restored when that comment is chosen again.
 */
package com.solvilix.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.adapter.FootprintCommentListAdapter;
import com.solvilix.community.model.FootprintComment;
import com.solvilix.helper.EndlessScrollListener;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.Model;
import com.solvilix.util.Misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Serves as the adapter's reply listener for taps on a comment and as the click listener of the
 * send button.
 */
public class FootprintCommentActivity extends CommunityBaseActivity implements
		FootprintCommentListAdapter.ReplyUserCommentListener, OnClickListener {
	/**
	 * Last page requested; it is incremented before each request, so the first request asks for
	 * page 1.
	 */
	private int mLoadingPage = 0;
	private long mArticleId;
	private ListView mCommentListView;
	private FootprintCommentListAdapter mCommentListAdapter;
	private View mCommentFooterView;
	private EndlessScrollListener mItemScrollListener;
	private RelativeLayout mReplyFrame;
	private EditText mEditReply;
	private ImageButton mIbSendReply;
	/**
	 * Comments shown by the adapter; loaded pages are appended and the user's own posts are
	 * inserted at index 0.
	 */
	private List<FootprintComment.Comment> mCommentList = new ArrayList<FootprintComment.Comment>();
	/**
	 * Ids already in mCommentList, checked so a comment seen again in a later page is not appended
	 * twice.
	 */
	private Set<Long> mCommentIdSet = new HashSet<Long>();
	/**
	 * Unsent reply text per comment id, with "" meaning no draft.
	 */
	private HashMap<Long, String> mReplyMap = new HashMap<Long, String>();
	/**
	 * Most recent page response; its total is the count shown and is raised locally after each
	 * post.
	 */
	private FootprintComment mFootprintComment;
	private FootprintComment.Comment mReplyedComment;
	/**
	 * Id of the comment whose draft the edit box currently holds; -1 when none has been chosen.
	 */
	private long mReplyCommentId = -1;

	public static final int REQUEST_CODE_NEW_COMMENT = 0X25;
	public static final int RESULT_CODE_NEW_COMMENT = 0X24;
	public static final int RESULT_CODE_REPLY_COMMENT = 0X20;

	public static Intent createIntent(Context context, long articleId) {
		Intent intent = new Intent(context, FootprintCommentActivity.class);
		intent.putExtra("articleId", articleId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_activity_footprint_comment);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Falls back to 0 when the extra is absent.
		mArticleId = getIntent().getLongExtra("articleId", 0);
		mCommentListView = (ListView) findViewById(R.id.comment_container);
		mCommentListAdapter = new FootprintCommentListAdapter(this);
		mCommentFooterView = LayoutInflater.from(this).inflate(
				R.layout.item_load_more, null);
		mReplyFrame = (RelativeLayout) findViewById(R.id.reply_frame);
		mEditReply = (EditText) findViewById(R.id.reply_content);
		mIbSendReply = (ImageButton) findViewById(R.id.send_reply);
		mIbSendReply.setOnClickListener(this);

		// Scrolling near the end shows the loading footer and requests the next page; finish and
		// over both remove the footer.
		mItemScrollListener = new EndlessScrollListener() {
			@Override
			protected void scrollAction() {
				showFooterView();
				renderCommentList();
			}

			@Override
			protected void finishAction() {
				hideFooterView();
			}

			@Override
			protected void overAction() {
				hideFooterView();
			}
		};
		mCommentListView.setOnScrollListener(mItemScrollListener);
		// The footer is added before setAdapter, which older ListView versions require for
		// footers.
		mCommentListView.addFooterView(mCommentFooterView);
		mCommentListView.setAdapter(mCommentListAdapter);
		renderCommentList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actionbar_footprint_comment, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens the comment composer; its reply is handled in onActivityResult.
		if (item.getItemId() == R.id.comment) {
			startActivityForResult(
					FootprintNewCommentActivity.createIntent(this, mArticleId),
					REQUEST_CODE_NEW_COMMENT);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requires a loaded page, because the new count is derived from mFootprintComment.total.
		if (requestCode == REQUEST_CODE_NEW_COMMENT
				&& resultCode == RESULT_CODE_NEW_COMMENT && (data != null)
				&& (mFootprintComment != null)) {
			String commentStr = data.getStringExtra("comment");
			FootprintComment.Comment comment = Model.fromJson(commentStr,
					FootprintComment.Comment.class);
			mReplyMap.put(comment.id, "");
			// Registering the id keeps a later page that contains this comment from appending it
			// again.
			mCommentIdSet.add(comment.id);
			mCommentList.add(0, comment);
			// Pre-increment, so the adapter and the result intent both see the new count, e.g. 7
			// becomes 8.
			mCommentListAdapter.setData(mCommentList,
					++mFootprintComment.total);
			mCommentListView.setSelection(0);
			Intent intent = new Intent();
			intent.putExtra("num_comment", mFootprintComment.total);
			setResult(RESULT_CODE_NEW_COMMENT, intent);
		}
	}

	private void renderCommentList() {
		// Pre-increment, so the first call asks for page 1 and the next for page 2.
		mClient.footprintComment(this, mArticleId, ++mLoadingPage,
				new ModelResponseHandler<FootprintComment>(
						FootprintComment.class) {
					@Override
					public void onSuccess(int statusCode,
							FootprintComment model) {
						mFootprintComment = model;
						// A missing or empty page tells the listener there are no more pages;
						// finish is still called below.
						if ((mFootprintComment.comments == null)
								|| (mFootprintComment.comments.size() <= 0)) {
							mItemScrollListener.over();
						} else {
							for (FootprintComment.Comment comment : mFootprintComment.comments) {
								// Skips comments already listed, such as ones the user posted that
								// reappear in a fetched page.
								if (!mCommentIdSet.contains(comment.id)) {
									mCommentIdSet.add(comment.id);
									mCommentList.add(comment);
									mReplyMap.put(comment.id, "");
								}
							}
							mCommentListAdapter.setData(mCommentList,
									mFootprintComment.total);
						}
						// Called on every success so the listener can trigger the next load.
						mItemScrollListener.finish();
					}

					@Override
					public void onFailure(ModelResponseException e,
							JsonElement errorResponse) {
						if (!handleCommonException(e)) {
							showToast(e.getMessage());
						}
						mItemScrollListener.finish();
					}
				});
	}

	private void replyUserComment(long toUserId, String content) {
		// A negative user id or blank text returns before any dialog is shown or request sent.
		if ((toUserId < 0) || StringUtils.isBlank(content)) {
			return;
		}
		showProgressDialog();
		mClient.footprintReplyComment(this, mArticleId, toUserId, content,
				new ModelResponseHandler<FootprintComment.Comment>(
						FootprintComment.Comment.class) {
					@Override
					public void onSuccess(int statusCode,
							FootprintComment.Comment comment) {
						dismissProgressDialog();
						if (comment != null) {
							mCommentIdSet.add(comment.id);
							mCommentList.add(0, comment);
							mCommentListAdapter.setData(mCommentList,
									++mFootprintComment.total);
							mCommentListView.setSelection(0);
							// Removing the draft and resetting the id sends the next tap down the
							// restore path, where the missing entry counts as blank, so the box
							// starts empty with a hint.
							mReplyMap.remove(mReplyedComment.id);
							mReplyCommentId = -1;
							Intent intent = new Intent();
							intent.putExtra("num_comment",
									mFootprintComment.total);
							setResult(RESULT_CODE_REPLY_COMMENT, intent);
							showToast("回复成功!");
						}
					}

					@Override
					public void onFailure(ModelResponseException e,
							JsonElement errorResponse) {
						if (!handleCommonException(e)) {
							showToast(e.getMessage());
							// Saves the typed text as this comment's draft; the frame was already
							// hidden in onClick.
							mReplyMap.put(mReplyedComment.id, mEditReply
									.getText().toString());
						}
					}
				});
	}

	@Override
	public void onReplyUserComment(int pos) {
		// Adapter positions run one ahead of mCommentList indices, e.g. position 1 is the first
		// comment; anything out of range is ignored.
		pos -= 1;
		if ((pos < 0) || (pos >= mCommentList.size())) {
			return;
		}
		mReplyedComment = mCommentList.get(pos);
		// Tapping the comment already being answered keeps the box unchanged and only reopens the
		// frame.
		if (mReplyCommentId != mReplyedComment.id) {
			// keep the unsent draft of the previous comment, restore the one of the new comment
			mReplyMap.put(mReplyCommentId, mEditReply.getText().toString());
			mReplyCommentId = mReplyedComment.id;
			// With no draft, the box is cleared and hinted with the nickname; otherwise the draft
			// is restored with the cursor at its end, e.g. at 2 for a two-character draft.
			if (StringUtils.isBlank(mReplyMap.get(mReplyedComment.id))) {
				mEditReply.getText().clear();
				mEditReply.setHint("回复 " + mReplyedComment.user.nickname + ": ");
				mEditReply.setSelection(0);
			} else {
				mEditReply.setText(mReplyMap.get(mReplyedComment.id));
				mEditReply.setSelection(mReplyMap.get(mReplyedComment.id)
						.length());
			}
		}
		showReplyContainer();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.send_reply) {
			// Blank text only shows a toast, and the frame stays open.
			if (StringUtils.isBlank(mEditReply.getText().toString())) {
				showToast("请输入回复内容!");
				return;
			}
			// The frame is hidden before the request, so a failure leaves the text only in the
			// draft map.
			hideReplyContainer();
			replyUserComment(mReplyedComment.user.id, mEditReply.getText()
					.toString());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Checks run only while the reply frame is showing, and only for ACTION_DOWN.
		if (mReplyFrame.getVisibility() == View.VISIBLE) {
			float x = event.getX();
			float y = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int[] reply_frame_location = { 0, 0 };
				// The frame's window location plus its size gives the rectangle the touch is
				// compared against.
				mReplyFrame.getLocationInWindow(reply_frame_location);
				int left = reply_frame_location[0];
				int top = reply_frame_location[1];
				int bottom = top + mReplyFrame.getHeight();
				int right = left + mReplyFrame.getWidth();
				// a touch outside the reply frame hides the keyboard, and the frame too when empty
				if (!(x > left) || !(x < right) || !(y > top) || !(y < bottom)) {
					Misc.forceHideSoftKeyboard(this, mReplyFrame);
					if ((mEditReply != null)
							&& mEditReply.getText().toString().equals("")) {
						hideReplyContainer();
					}
				}
			}
		}
		// The touch is always passed on, so it still reaches the views beneath.
		return super.dispatchTouchEvent(event);
	}

	private void showReplyContainer() {
		mReplyFrame.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCommentListView
				.getLayoutParams();
		// A bottom margin equal to the frame's height stops the last list items from sitting under
		// the frame.
		lp.bottomMargin = mReplyFrame.getHeight();
		mCommentListView.setLayoutParams(lp);
		Misc.forceShowSoftKeyboard(this, mReplyFrame);
		mEditReply.requestFocus();
	}

	private void hideReplyContainer() {
		mReplyFrame.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCommentListView
				.getLayoutParams();
		lp.bottomMargin = 0;
		mCommentListView.setLayoutParams(lp);
	}

	private void showFooterView() {
		// Adds the footer only when the list has no footer at all.
		if ((mCommentListView.getFooterViewsCount() <= 0)
				&& (mCommentFooterView != null)) {
			mCommentListView.addFooterView(mCommentFooterView);
		}
	}

	private void hideFooterView() {
		// Removes the footer only when the list has at least one.
		if ((mCommentListView.getFooterViewsCount() > 0)
				&& (mCommentFooterView != null)) {
			mCommentListView.removeFooterView(mCommentFooterView);
		}
	}
}
