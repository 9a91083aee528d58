/*
 * Invitation page: it highlights figures in the invite text and fetches the invite data on an IO
 * thread for InviteSubscriber. It shares inviteLink through WeChat or Weibo. The share icons and
 * the link view all use one click handler, which refuses to act until inviteLink is non-blank.
 * Long presses on the link go to a separate listener that holds this activity. clickCount and
 * linkCopied together decide whether a tap on the link shows the copy hint.
 */
package com.solvilix.biz.misc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.biz.common.BaseActivity;
import com.solvilix.biz.common.api.service.InviteApiService;
import com.solvilix.biz.sns.WechatSharing;
import com.solvilix.biz.sns.WeiboSharing;
import com.trello.rxlifecycle.android.ActivityEvent;

import org.apache.commons.lang.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener{

    /* 邀请链接 */
    String inviteLink;
    /* 邀请链接控件 */
    TextView inviteLinkView;
    /* 邀请链接的点击次数 */
    private int clickCount = 1;
    /* 链接已复制 */
    boolean linkCopied = false;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, InviteFriendActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.solvilix.R.layout.biz_activity_invite_friend);
        inviteLinkView = (TextView)findViewById(com.solvilix.R.id.textview_invite_link);
        TextView inviteTextView = (TextView)findViewById(com.solvilix.R.id.textview_invite);
        ImageView shareWeiXinView = (ImageView)findViewById(com.solvilix.R.id.image_share_wechat);
        ImageView shareWeiboView = (ImageView)findViewById(com.solvilix.R.id.image_share_sina);
        LinearLayout shareWeiXinLinearLayout = (LinearLayout)findViewById(com.solvilix.R.id.image_share_wechat_container);
        shareWeiXinView.setOnClickListener(this);
        shareWeiboView.setOnClickListener(this);
        inviteLinkView.setOnClickListener(this);
        // Long-press handling lives in its own listener, which holds this activity.
        inviteLinkView.setOnLongClickListener(new InviteLinkLongClickListener(this));

        // Recolours the first "500" and the first "200" found in the layout's invite text.
        inviteTextView.setText(highlightNumbers(inviteTextView.getText().toString()));

        if(!WechatSharing.isAvailable(this)){
            // Hides the whole WeChat container, not just the icon, when WeChat sharing is
            // unavailable.
            shareWeiXinLinearLayout.setVisibility(View.GONE);
        }

        loadInviteInfo();
    }

    private void loadInviteInfo(){
        // Bound to DESTROY, so a response arriving after the activity is destroyed is dropped.
        InviteApiService.getInstance(this).fetchInvite().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new InviteSubscriber(this));
    }

    private SpannableString highlightNumbers(String inviteText){
        SpannableString ss = new SpannableString(inviteText);
        // indexOf finds the first occurrence only. In "得500元", start is 1 and end is 4. If the
        // text is absent, start is -1 and setSpan throws.
        int start = inviteText.indexOf("500");
        int end = start + 3;
        int highlightColor = getResources().getColor(com.solvilix.R.color.color_298_green_186_green);
        ss.setSpan(new ForegroundColorSpan(highlightColor), start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int _start = inviteText.indexOf("200");
        int _end = _start + 3;
        ss.setSpan(new ForegroundColorSpan(highlightColor), _start, _end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    @Override
    public void onClick(View view) {
        // isBlank also treats null, empty and whitespace-only strings as blank. Until the link has
        // loaded, every click only shows this toast.
        if(StringUtils.isBlank(inviteLink)){
            showToast("未加载到邀请链接！");
            return;
        }

        final int id = view.getId();
        if(id == com.solvilix.R.id.image_share_wechat){
            String message = "我真觉得用乐学的软件学英语很棒，听说读写都能帮到我，你也来试试～";

            // The same message serves as both the title and the description of the shared page.
            WechatSharing.getInstance().shareWebpage(
                this, message, message, inviteLink, false);
        }else if(id == com.solvilix.R.id.image_share_sina){
            String message = "我真觉得用乐学的软件学英语很棒，听说读写都能帮到我，你也来试试～";
            WeiboSharing.share(this, message, inviteLink);
        }else if(id == com.solvilix.R.id.textview_invite_link){
            // The post-increment compares the old count. Taps 1 to 3 compare 1, 2 and 3 and show
            // the hint, while the 4th tap and later stay silent. When linkCopied is true, the tap
            // clears the flag and shows no hint.
            if(clickCount++ > 3 || linkCopied){
                linkCopied = false;
            }else{
                showToast("长按复制到剪切板");
            }
        }
    }
}
