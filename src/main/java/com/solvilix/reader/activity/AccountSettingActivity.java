/*
 * Shows the account-settings rows and opens the matching edit screen when one is tapped. The
 * username row is made visible only when the cached user's name, lower-cased, starts with one of
 * the listed login prefixes or contains a CJK ideograph; otherwise it keeps the visibility set in
 * the layout.
 */
package com.solvilix.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvilix.account.ModifyMailActivity;
import com.solvilix.account.ModifyNickNameAcitivity;
import com.solvilix.account.ModifyPwdActivity;
import com.solvilix.account.ModifyUserNameActivity;
import com.solvilix.account.UserCache;
import com.solvilix.model.User;
import com.solvilix.reader.R;

import org.apache.commons.lang.StringUtils;

import java.util.regex.Pattern;

/**
 * Account settings, opened from the settings screen: rows to change the password, email and
 * nickname, and the username for accounts whose name was made by a third-party login (qq_,
 * wechat_, renren_, weibo_) or holds Chinese characters.
 */
public class AccountSettingActivity extends ReaderActivity implements View.OnClickListener {

    /**
     * Matches characters in the CJK Unified Ideographs range U+4E00 to U+9FA5; it is used with
     * find(), so one such character anywhere in the name is enough.
     */
    private static final Pattern ZH_CN = Pattern.compile("[\u4e00-\u9fa5]+");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.account_setting_title);
        findViewById(R.id.container_modify_pwd).setOnClickListener(this);
        findViewById(R.id.container_modify_mail).setOnClickListener(this);
        findViewById(R.id.container_modify_nickname).setOnClickListener(this);
        View userNameRow = findViewById(R.id.container_modify_username);
        userNameRow.setOnClickListener(this);

        User user = UserCache.user(this);
        // Lower-casing makes the prefix test ignore case, so QQ_abc matches qq_. With no cached
        // user the name is null, and the isNotBlank check fails before any startsWith call.
        String userName = user == null ? null : StringUtils.lowerCase(user.username);
        if (StringUtils.isNotBlank(userName) && (userName.startsWith("qq_") || userName.startsWith("wechat_")
                || userName.startsWith("renren_") || userName.startsWith("weibo_")
                || ZH_CN.matcher(userName).find())) {
            userNameRow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped row's id; each row starts its own activity with no extras.
        int id = v.getId();
        if (id == R.id.container_modify_pwd) {
            startActivity(new Intent(this, ModifyPwdActivity.class));
        } else if (id == R.id.container_modify_mail) {
            startActivity(new Intent(this, ModifyMailActivity.class));
        } else if (id == R.id.container_modify_nickname) {
            startActivity(new Intent(this, ModifyNickNameAcitivity.class));
        } else if (id == R.id.container_modify_username) {
            startActivity(new Intent(this, ModifyUserNameActivity.class));
        }
    }
}
