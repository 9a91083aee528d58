/*
 * Shows one short-message conversation and lets the user reply or report the other party. The
 * intent from createIntent carries four values: the subject shown in a list header, the message id
 * used to load and send replies, and the other user's name and id. Replies load once on create and
 * are appended to a single list that is handed to the adapter again after each change. A sent
 * reply is added locally from the typed text instead of reloading. A confirmed report blocks the
 * user and finishes with result code 18 and the blocked id.
 */
package com.solvilix.biz.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizActivity;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.UserPreferences;
import com.solvilix.biz.common.api.service.ShortMessageService;
import com.solvilix.biz.common.model.ShortMessageReply;
import com.solvilix.biz.common.model.User;
import com.solvilix.biz.common.util.GeneralUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class ShortMessageReplyActivity extends BizActivity implements View.OnClickListener {

    private List<ShortMessageReply> replies = new ArrayList<>();
    /**
     * Locale.US keeps the digits and separators fixed whatever the device locale; no time zone is
     * written, so the stamp is in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    private long messageId; //短信 id
    private String username; //回复的用户名
    private long userId; //回复的用户 id

    private ListView listView;
    private EditText inputBox;
    private ImageButton sendButton;
    private ShortMessageReplyAdapter adapter;

    /**
     * The extra keys here must match those read in onCreate: "subject", "id", "username" and
     * "userid".
     */
    public static Intent createIntent(Context context, String subject, long id, String receiver, long receiverId) {
        Intent intent = new Intent(context, ShortMessageReplyActivity.class);
        intent.putExtra("subject", subject);
        intent.putExtra("id", id);
        intent.putExtra("username", receiver);
        intent.putExtra("userid", receiverId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_short_message_reply);
        listView = (ListView) findViewById(R.id.list);
        inputBox = (EditText) findViewById(R.id.input_box_content);
        sendButton = (ImageButton) findViewById(R.id.input_box_send);
        View root = LayoutInflater.from(this).inflate(R.layout.biz_item_message_head, null);
        ((TextView) root.findViewById(R.id.subject)).setText(getIntent().getStringExtra("subject"));
        // Missing id or user id extras default to -1, which is then passed to the service
        // unchanged.
        messageId = getIntent().getLongExtra("id", -1);
        username = getIntent().getStringExtra("username");
        userId = getIntent().getLongExtra("userid", -1);
        adapter = new ShortMessageReplyAdapter(this, username);
        // The header is added before setAdapter, which older ListView versions require, and from
        // then on it counts as a list row.
        listView.addHeaderView(root);
        listView.setAdapter(adapter);
        sendButton.setOnClickListener(this);
        // Called last so the adapter and list exist when the result arrives.
        loadReplies();
    }

    private void loadReplies() {
        showProgressDialog();
        ShortMessageService.getInstance(this)
                .fetchShortMessageReplies(messageId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<ShortMessageReply>>() {
                    @Override
                    public void onSuccess(List<ShortMessageReply> data) {
                        onRepliesLoaded(data);
                    }

                    public void onRepliesLoaded(List<ShortMessageReply> data) {
                        // Appends to the existing list, so a second load would repeat entries; the
                        // same list object is then handed to the adapter.
                        replies.addAll(data);
                        adapter.setReplies(replies);
                        // Passing the list's count, which includes the header row, moves the
                        // selection to the end of the list.
                        listView.setSelection(listView.getCount());
                        ShortMessageReplyActivity.this.dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(RespException err) {
                        if (!ShortMessageReplyActivity.this.handleCommonException(err)) {
                            ShortMessageReplyActivity.this.showToast(err.getMessage());
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.biz_actionbar_message_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Confirmation first; confirming calls blockUser, which blocks userId.
        if (item.getItemId() == R.id.report) {
            new AlertDialog.Builder(this)
                    .setMessage("确定举报吗？举报之后你将不会再收到这个用户的短信，当前的短信也会被删除。")
                    .setTitle("举报")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is closed before blockUser opens its own progress dialog.
                            dialog.dismiss();
                            ShortMessageReplyActivity.this.blockUser();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        }
        // Every item, report included, still reaches super and its result is returned; for the
        // report, this method only opens the dialog.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only the send button is registered with this listener here, and the check keeps any
        // other view from triggering a reply.
        if (v == sendButton) {
            sendReply();
        }
    }

    private void sendReply() {
        final String content = inputBox.getText().toString();
        // Blank or whitespace-only input gets a toast and no request.
        if (StringUtils.isBlank(content)) {
            showToast("请写点什么！");
        } else {
            showProgressDialog();
            ShortMessageService.getInstance(this)
                    .replyShortMessage(messageId, content)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                    .subscribe(new SBRespHandler<JsonElement>() {
                        @Override
                        public void onSuccess(JsonElement data) {
                            onReplySent(data);
                        }

                        public void onReplySent(JsonElement data) {
                            // Uses the content captured when the send started, not the input box's
                            // current text.
                            ShortMessageReplyActivity.this.appendReply(content);
                            ShortMessageReplyActivity.this.dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(RespException err) {
                            if (!ShortMessageReplyActivity.this.handleCommonException(err)) {
                                ShortMessageReplyActivity.this.showToast(err.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * 刷新已发送内容
     *
     * @param content 已发送的内容
     */
    private void appendReply(String content) {
        // 刷新列表，同时清空用户输入
        User user = UserPreferences.getUser(this);
        // Builds the reply locally: body and bodyHtml both get the raw text, and createAt gets the
        // current time in dateFormat. The author is copied from the stored user through
        // reply.user, which must already be non-null on a new ShortMessageReply.
        ShortMessageReply reply = new ShortMessageReply();
        reply.body = content;
        reply.bodyHtml = content;
        reply.createAt = dateFormat.format(new Date());
        reply.user.toAuthor(user);
        replies.add(reply);
        // The adapter gets the same list again so it picks up the added reply.
        adapter.setReplies(replies);
        // Input is cleared only after a successful send, so a failed send keeps the typed text.
        inputBox.setText("");
        GeneralUtils.hideKeyboard(this, inputBox);
    }

    public void blockUser() {
        showProgressDialog();
        ShortMessageService.getInstance(this)
                .blockUser(userId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement data) {
                        onReported(data);
                    }

                    public void onReported(JsonElement data) {
                        ShortMessageReplyActivity.this.dismissProgressDialog();
                        Intent intent = new Intent();
                        // Callers reading the result find the blocked id under "report_userid"
                        // with result code 18.
                        intent.putExtra("report_userid", userId);
                        ShortMessageReplyActivity.this.setResult(18, intent);
                        ShortMessageReplyActivity.this.finish();
                    }

                    @Override
                    public void onFailure(RespException err) {
                        if (!ShortMessageReplyActivity.this.handleCommonException(err)) {
                            ShortMessageReplyActivity.this.showToast(err.getMessage());
                        }
                    }
                });
    }
}
