/*
 * Shows an invite screen built from a Group that travels through the intent as JSON. createIntent
 * serializes the group under "group", and onCreate parses it back and fills in the name, the QR
 * image, the optional private code and the share link. The only state kept after onCreate is the
 * link captured by the click listener, which copies it to the clipboard.
 */
package com.solvilix.biz.group.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.model.Group;
import com.solvilix.biz.common.util.ImageLoader;

/**
 * Invites friends to a group: its QR code, the code of a private group, and its link, which a
 * tap copies.
 */
public class GroupInviteActivity extends SnapshotFeedbackActivity {

    public static Intent createIntent(Context context, Group group) {
        Intent intent = new Intent(context, GroupInviteActivity.class);
        intent.putExtra("group", Group.toJson(group));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_group_invite);
        // The group is parsed from the same "group" key that createIntent writes, so the two must
        // stay in step.
        Group group = Group.fromJson(getIntent().getStringExtra("group"), Group.class);
        ((TextView) findViewById(R.id.group_name)).setText(group.name);
        ImageLoader.loadImage(this, (ImageView) findViewById(R.id.group_qrcode), group.qrcodeUrl);
        TextView privyCode = (TextView) findViewById(R.id.group_privy_code);
        // The code line is made visible only when the code is non-null and non-empty; an empty
        // string leaves the layout's own visibility in place.
        if (group.privyCode != null && group.privyCode.length() > 0) {
            privyCode.setText(String.format("小组口令：%s", group.privyCode));
            privyCode.setVisibility(View.VISIBLE);
        }
        // A group without shareUrls yields a null link, so the view shows no text and a tap copies
        // nothing.
        final String link = group.shareUrls != null ? group.shareUrls.solvilix : null;
        TextView linkView = (TextView) findViewById(R.id.group_invite_link);
        linkView.setText(link);
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is final and captured in onCreate, so every tap copies that same value.
                if (link != null) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("invite", link));
                    toast("链接已复制到剪贴板");
                }
            }
        });
    }
}
