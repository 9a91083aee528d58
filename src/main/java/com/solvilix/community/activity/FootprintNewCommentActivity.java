/*
 * Lets the user write a comment on one article, identified by the intent's "articleId" (0 when
 * absent). Input is capped at 500 characters, and a label shows how many remain as the user types.
 * The send menu item trims the text, rejects blank input and posts it. On a non-null response it
 * returns result code 36 with the comment as JSON and finishes.
 */
package com.solvilix.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.model.FootprintComment;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.Model;

import org.apache.commons.lang.StringUtils;

/**
 * 发表文章评论
 */
public class FootprintNewCommentActivity extends CommunityBaseActivity {
	/**
	 * Shared by the length filter and the remaining-count label, so both use the same limit.
	 */
	private static final int MAX_INPUT_LENGTH = 500;
	private long mArticleId;
	private TextView mTvLimit;
	private EditText mEtContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_activity_footprint_new_comment);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mArticleId = getIntent().getLongExtra("articleId", 0);

		mEtContent = (EditText) findViewById(R.id.content);
		mTvLimit = (TextView) findViewById(R.id.limit);

		mEtContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_INPUT_LENGTH) });
		mEtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows how many characters are left, for example 480 after typing 20; the length
				// filter keeps the value from going below 0.
				mTvLimit.setText("" + (MAX_INPUT_LENGTH - s.length()));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_footprint_new_comment, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.send) {
			sendComment();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 发送评论给服务端
	 */
	private void sendComment() {
		// Trimming first means whitespace-only input counts as empty and is never sent.
		String content = StringUtils.trim(mEtContent.getText().toString());
		if (StringUtils.isBlank(content)) {
			showToast("请输入内容...");
			return;
		}

		showProgressDialog();
		mClient.footprintNewComment(this, mArticleId, content, new ModelResponseHandler<FootprintComment.Comment>(FootprintComment.Comment.class) {

			@Override
			public void onSuccess(int statusCode, FootprintComment.Comment comment) {
				dismissProgressDialog();
				// A null comment leaves the dialog dismissed but the screen open, with no result
				// set.
				if (comment != null) {
					FootprintNewCommentActivity.this.showToast(R.string.sms_send_success);

					Intent intent = new Intent();
					intent.putExtra("comment", Model.toJson(comment));
					// 36 is the code that FootprintDetailsActivity checks to count a new comment.
					setResult(36, intent);
					finish();
				}
			}

			@Override
			public void onFailure(ModelResponseException error, JsonElement errorResponse) {
				// Errors the base class does not handle are shown to the user as a toast.
				if (!handleCommonException(error)) {
					showToast(error.getMessage());
				}
			}
		});
	}

	/**
	 * onCreate reads the article id from the "articleId" extra.
	 */
	public static Intent createIntent(Context context, long articleId) {
		Intent intent = new Intent(context, FootprintNewCommentActivity.class);
		intent.putExtra("articleId", articleId);
		return intent;
	}
}
