/*
 * Shows a short-message thread and lets the user post a reply to it. Each time the activity starts
 * it requests the thread by the id from the intent, parses the JSON array into ShortMessageReply
 * objects, and shows them in the list through an adapter that also gets the other party's name. A
 * reply is sent with replyShortMessage, and on success the thread is fetched again and the input
 * is cleared. createIntent puts in the "id" and "username" extras that onCreate reads back.
 */
package com.solvilix.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.R;
import com.solvilix.adapter.ShortMessageReplyAdapter;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.model.Model;
import com.solvilix.util.Misc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShortMessageReplyActivity extends CommonBaseActivity implements View.OnClickListener {

	private EditText mReplyContent;
	private ImageButton mReplyBt;
    private ListView mListView;

    /**
     * Thread id from the "id" extra; a missing extra leaves -1, and then fetchShortMessageReply
     * sends no request.
     */
    private long mShortMessageId;
    /**
     * Name from the "username" extra, passed to the adapter with the parsed replies.
     */
    private String mOthersName;
    private ShortMessageReplyAdapter mAdapter;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_message_reply);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mListView = (ListView) findViewById(R.id.list);
		mReplyContent = (EditText) findViewById(R.id.content);
		mReplyBt = (ImageButton) findViewById(R.id.reply);

        mShortMessageId = getIntent().getLongExtra("id", -1);
        mOthersName = getIntent().getStringExtra("username");

        mReplyBt.setOnClickListener(this);
	}

    @Override
    public void onStart() {
        super.onStart();
        // Fetching here rather than in onCreate reloads the thread each time the activity becomes
        // visible again.
        fetchShortMessageReply();
    }

    private void fetchShortMessageReply() {
        showProgressDialog();

        // Only ids above -1 send a request, so the -1 default from a missing extra is skipped.
        if(mShortMessageId > -1) {

            mClient.shortMessageReply(this, mShortMessageId, new DataResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JsonElement response) {
                    ShortMessageReply mShortMessageReply = null;
                    List<ShortMessageReply> mReplyList = new ArrayList<ShortMessageReply>();
                    // The response must be a JSON array of objects, each with body_html, create_at
                    // and a user object holding avatar, username and nickname; a missing key makes
                    // Gson's get return null, and the getAs call then throws.
                    JsonArray array = response.getAsJsonArray();
                    Iterator<JsonElement> iterator = array.iterator();
                    for (; iterator.hasNext(); ) {
                        mShortMessageReply = new ShortMessageReply();
                        JsonObject jsonObject = iterator.next().getAsJsonObject();
                        mShortMessageReply.body = jsonObject.get("body_html").getAsString();
                        mShortMessageReply.createAt = jsonObject.get("create_at").getAsString();
                        JsonObject userObject = jsonObject.get("user").getAsJsonObject();
                        mShortMessageReply.user.avatar = userObject.get("avatar").getAsString();
                        mShortMessageReply.user.username = userObject.get("username").getAsString();
                        mShortMessageReply.user.nickname = userObject.get("nickname").getAsString();

                        mReplyList.add(mShortMessageReply);
                    }
                    // Each fetch builds a new adapter from the full response, so the list never
                    // mixes old and new results.
                    mAdapter = new ShortMessageReplyAdapter(ShortMessageReplyActivity.this, mReplyList, mOthersName);
                    mAdapter.notifyDataSetChanged();
                    mListView.setAdapter(mAdapter);

                    // Selecting the position equal to the count scrolls the list to its last row.
                    mListView.setSelection(mListView.getCount());
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(ModelResponseException error, JsonElement response) {
                    dismissProgressDialog();
                    // handleCommonException returns false for errors it does not handle, and only
                    // then is the raw error message shown as a toast.
                    if (!handleCommonException(error))
                        showToast(error.getMessage());
                }
            });
        }
    }

    /**
     * Holds one parsed reply; user is created with the object so the parser can fill its fields
     * directly.
     */
    public class ShortMessageReply extends Model{
        public String body;
        public String createAt;
        public User user = new User();
        public class User extends Model {
            public String avatar;
            public String username;
            public String nickname;
        }
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.reply) {	
			String content = mReplyContent.getText().toString();
			
			// Empty input shows a toast and sends nothing, while text made only of spaces counts
			// as content.
			if(content == null || "".equals(content)) {
				showToast("请写点什么！");
				return;
			}
            showProgressDialog();

            mClient.replyShortMessage(this, mShortMessageId , content, new DataResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JsonElement response) {
                    // Reloads the thread (a bare onStart() here is the response handler's own).
                    fetchShortMessageReply();
                    // The input is cleared and the keyboard hidden only after the server accepts
                    // the reply, so a failed send keeps the text for another try.
                    mReplyContent.setText("");
                    Misc.forceHideSoftKeyboard(ShortMessageReplyActivity.this, mReplyContent);
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(ModelResponseException error, JsonElement response) {
                    dismissProgressDialog();
                    if (!handleCommonException(error))
                        showToast(error.getMessage());
                }
            });
		}
	}
	
	/**
	 * The extra keys must match the ones onCreate reads.
	 */
	public static Intent createIntent(Context context, long messageId, String username){
		Intent intent = new Intent(context, ShortMessageReplyActivity.class);
        intent.putExtra("id", messageId);
        intent.putExtra("username", username);
		return intent;
	}
}
