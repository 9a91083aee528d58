/*
 * Shows the user's invite link and lets them share it to WeChat or through SocialService, or copy
 * it to the clipboard. onCreate wires the views, highlights parts of the invite text, hides the
 * WeChat option when that app is absent, and fetches the link from the server. The link is kept
 * only as the text of mTvInviteLink, so sharing, copying and the blank check in onClick all read
 * it from there. A long-press flag and a tap counter, shared by the long-click listener and
 * onClick, decide when the copy hint appears.
 */
package com.solvilix.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.community.R;
import com.solvilix.community.model.InviteCode;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.sns.SocialService;
import com.solvilix.sns.WeixinSharing;
import com.solvilix.util.Misc;

import org.apache.commons.lang.StringUtils;

public class InviteFriendActivity extends CommunityBaseActivity implements View.OnClickListener {
    private TextView mTvInviteLink;
    private TextView mTvInvite;
    private ImageView mIvShareWechat;
    private ImageView mIvShareSina;
    private LinearLayout mImageShareWechatContainer;
    //点击次数
    private int mTimes = 1;
    //是否长按
    private boolean mIsLongClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_invite_friend);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Misc.disableHardwareAcceleration(findViewById(R.id.dashed_line));
        mTvInviteLink = (TextView) findViewById(R.id.textview_invite_link);
        mTvInvite = (TextView) findViewById(R.id.textview_invite);
        mIvShareWechat = (ImageView) findViewById(R.id.image_share_wechat);
        mIvShareSina = (ImageView) findViewById(R.id.image_share_sina);
        mImageShareWechatContainer = (LinearLayout) findViewById(R.id.image_share_wechat_container);
        mIvShareWechat.setOnClickListener(this);
        mIvShareSina.setOnClickListener(this);
        mTvInviteLink.setOnClickListener(this);

        // A long press copies the shown link to the clipboard when it is not blank and sets
        // mIsLongClick.
        mTvInviteLink.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String link = mTvInviteLink.getText().toString();
                if (!StringUtils.isBlank(link)) {
                    //将链接添加到剪切板
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(link);
                    showToast("该链接已经复制到剪切板");
                    mIsLongClick = true;
                }
                // Returning false leaves the event unconsumed, so the click is still delivered
                // when the finger lifts and onClick sees mIsLongClick as true; this is how onClick
                // tells a long press from a plain tap.
                return false;
            }
        });

        String inviteText = mTvInvite.getText().toString();
        // Replaces the invite text from the layout with a copy carrying green highlights.
        mTvInvite.setText(getFormattedInviteInfo(inviteText));
        // When the WeChat app is not installed, the whole WeChat share container is hidden, not
        // just its icon.
        if (!WeixinSharing.isWXAppInstalled(this)) {
            mImageShareWechatContainer.setVisibility(View.GONE);
        }
        fetchInviteLink();
    }

    private void fetchInviteLink() {
        mClient.invite(this, new ModelResponseHandler<InviteCode>(InviteCode.class) {
            @Override
            public void onSuccess(int statusCode, InviteCode model) {
                String formatInviteLink = StringUtils.removeStart(model.referralUrl, "http://");
                mTvInviteLink.setText(formatInviteLink);
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorMsgJson) {
                // The error message is shown as a toast only when the common handler did not deal
                // with the exception.
                if (!handleCommonException(e)) {
                    showToast(e.getMessage());
                }
            }
        });
    }

    /**
     * Colors the first "500" and the first "200" in the text green, each over three characters;
     * both substrings must be present, because indexOf's result is used directly as the span
     * start.
     */
    private SpannableString getFormattedInviteInfo(String info) {
        SpannableString span = new SpannableString(info);
        int startIndex = info.indexOf("500");
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_green)),
                startIndex, startIndex + 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        startIndex = info.indexOf("200");
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_green)),
                startIndex, startIndex + 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    public void onClick(View v) {
        String inviteLink = mTvInviteLink.getText().toString();
        // Until the fetch succeeds the link text is blank, so every share tap and link tap only
        // shows this toast.
        if (StringUtils.isBlank(inviteLink)) {
            showToast("未加载到邀请链接！");
            return;
        }
        int id = v.getId();
        if (id == R.id.image_share_wechat) {
            WeixinSharing weChat = WeixinSharing.getInstance();
            String shareWXLink = getResources().getString(R.string.share_weixin_content);
            // The same share string is passed for the first two arguments, followed by the invite
            // link.
            weChat.share(this, shareWXLink, shareWXLink, inviteLink, false);
        } else if (id == R.id.image_share_sina) {
            String shareWBLink = getResources().getString(R.string.share_weibo_content);
            SocialService.share(this, shareWBLink, inviteLink);
        } else if (id == R.id.textview_invite_link) {
            //前3次单击时提示长按复制
            if (mTimes++ <= 3 && !mIsLongClick) {
                // The counter is post-incremented on every tap of the link, so with mTimes
                // starting at 1 the hint can show on taps 1, 2 and 3 and never after; taps that
                // end a long press also use up a count but show no hint.
                showToast("长按复制到剪切板");
            }
            //点击或者长按后重置长按标记
            mIsLongClick = false;
        }
    }

    public static Intent createIntent(Context context) {
        Intent i = new Intent();
        i.setClass(context, InviteFriendActivity.class);
        return i;
    }
}
