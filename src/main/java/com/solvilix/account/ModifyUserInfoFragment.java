/*
 * Shows a cancellable, untitled dialog with account edit options for password, mail, username and
 * nickname, where tapping a row opens that row's edit activity and closes the dialog. onCreateView
 * looks up the rows and registers the fragment as their click listener. onActivityCreated then
 * reads the cached user and makes the username row and its divider visible only when the name has
 * a third-party login prefix or contains CJK ideographs. Both later callbacks first check that the
 * fragment is still attached, because they need the host activity.
 */
package com.solvilix.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solvilix.R;
import com.solvilix.model.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 修改用户信息界面
 */
public class ModifyUserInfoFragment extends DialogFragment implements View.OnClickListener {

    private RelativeLayout mContainerPwd;
    private RelativeLayout mContainerMail;
    private RelativeLayout mContainerNikeName;
    private RelativeLayout mContainerUserName;
    private View mLineThree;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(true);
        // Passing 0 as the theme keeps the default dialog theme while STYLE_NO_TITLE drops the
        // title bar; with setCanceledOnTouchOutside below, both back presses and outside taps
        // dismiss the dialog.
        this.setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_modify_user_info, container, false);
        getDialog().setCanceledOnTouchOutside(true);
        mContainerPwd = (RelativeLayout) rootView.findViewById(R.id.container_modify_pwd);
        mContainerMail = (RelativeLayout) rootView.findViewById(R.id.container_modify_mail);
        mContainerUserName = (RelativeLayout) rootView.findViewById(R.id.container_modify_username);
        mContainerNikeName = (RelativeLayout) rootView.findViewById(R.id.container_modify_nickname);
        mLineThree = rootView.findViewById(R.id.line_three);
        mContainerPwd.setOnClickListener(this);
        mContainerMail.setOnClickListener(this);
        mContainerUserName.setOnClickListener(this);
        mContainerNikeName.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (!isFragmentAvailable()) {
            return;
        }
        User user = UserCache.user(getActivity());
        // Lowercasing makes the prefix checks case-insensitive, so "QQ_abc" becomes "qq_abc" and
        // matches; a null username stays null and is stopped by isBlank.
        String userName = StringUtils.lowerCase(user.username);
        if(StringUtils.isBlank(userName)){
            return;
        }
        boolean isQQClient = StringUtils.startsWith(userName, "qq_");
        boolean isWechat = StringUtils.startsWith(userName, "wechat_");
        boolean isRenren = StringUtils.startsWith(userName, "renren_");
        boolean isWeibo = StringUtils.startsWith(userName, "weibo_");

        boolean isLoginChinese = false;
        // The range is the basic CJK ideograph block, and the loop only records whether find()
        // hits at least once, so "abc张" counts as a Chinese name.
        Pattern zhCN = Pattern.compile("[\u4e00-\u9fa5]+");
        Matcher zhMatcher = zhCN.matcher(userName);
        while (zhMatcher.find()){
            isLoginChinese = true;
        }
        //判断是否使用第三方应用登录或中文用户名
        if (isQQClient || isWechat || isRenren || isWeibo || isLoginChinese) {
            mContainerUserName.setVisibility(View.VISIBLE);
            mLineThree.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (!isFragmentAvailable()) {
            return;
        }
        // Each row id maps to one target activity, and the dialog is dismissed after launching so
        // it does not stay over the new screen.
        int id = v.getId();
        Intent intent = new Intent();
        if(id == R.id.container_modify_pwd){
            intent.setClass(getActivity(), ModifyPwdActivity.class);
        }else if(id == R.id.container_modify_mail){
            intent.setClass(getActivity(), ModifyMailActivity.class);
        }else if(id == R.id.container_modify_username){
            intent.setClass(getActivity(), ModifyUserNameActivity.class);
        }else if(id == R.id.container_modify_nickname){
            intent.setClass(getActivity(), ModifyNickNameAcitivity.class);
        }
        startActivity(intent);
        getDialog().dismiss();
    }
    /**
     * Callbacks can run after the fragment is detached, when getActivity() would return null.
     */
    private boolean isFragmentAvailable() {
        return isAdded() && getActivity() != null;
    }
}
