/*
 * Shows a dialog for joining a group with a private code: the CipherView reports when a code is
 * entered, the code is checked against the server, and the confirm button opens GroupJoinActivity
 * once the code is accepted. The same endpoint is called on two paths: validatePrivyCode only
 * marks the code as correct in the UI, while the confirm button's interceptor sets validated and
 * launches the join screen. Both paths receive results on the main thread and ignore them once the
 * activity is finishing.
 */
package com.solvilix.biz.group.ui;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.biz.common.api.service.GroupService;
import com.solvilix.biz.common.model.Group;
import com.solvilix.biz.common.model.GroupValidate;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.common.util.SpanBuilder;
import com.solvilix.biz.group.activity.GroupJoinActivity;
import com.solvilix.biz.group.cview.CipherView;
import com.solvilix.biz.group.cview.GroupDialog;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GroupCipherDialog {
    private Activity activity;
    private Group group;
    private CipherView cipherView;
    /**
     * Set only by an accepted response to a confirm-button check; after that the next press opens
     * the join screen and closes the dialog directly.
     */
    private boolean validated = false;
    private LinearLayout rightContainer;

    public GroupCipherDialog(Activity activity, Group group) {
        this.activity = activity;
        this.group = group;
    }

    public void show() {
        int blueColor = activity.getResources().getColor(R.color.color_298_green_186_green);
        View popupView = View.inflate(activity, R.layout.biz_layout_group_cipher_dialog, null);
        TextView groupName = (TextView) popupView.findViewById(R.id.group_name);
        ImageView groupAvatar = (ImageView) popupView.findViewById(R.id.group_avatar);
        rightContainer = (LinearLayout) popupView.findViewById(R.id.cipher_right_container);
        groupName.setText(group.name);
        ImageLoader.loadImage(activity, groupAvatar, group.emblemUrl);
        cipherView = (CipherView) popupView.findViewById(R.id.group_chiper_container);
        cipherView.setCallback(new CipherView.CipherCallback() {

            @Override
            public void onCipherResult(boolean verified) {
                // A verified callback starts a server check; otherwise the right container is
                // hidden so it does not stay shown for a changed code.
                if (verified) {
                    String code = cipherView.getPrivyCode();
                    validatePrivyCode(code);
                } else {
                    rightContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
        SpannableStringBuilder str = new SpanBuilder("确认加入").setColor(blueColor).build();
        new GroupDialog.GroupDialogBuilder(activity)
                .setContentView(popupView)
                .setButtonText(str)
                .setInterceptor(new GroupDialog.ClickInterceptor() {
                    @Override
                    public boolean allowDismiss() {
                        if (validated) {
                            activity.startActivity(GroupJoinActivity.createIntent(activity, group));
                            return true;
                        }
                        final String code = cipherView.getPrivyCode();
                        GroupService.getInstance(activity)
                                .checkGroupPrivateCode(code, group.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new SBRespHandler() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        onValidate((GroupValidate) data);
                                    }

                                    public void onValidate(GroupValidate validate) {
                                        if (isActivityAlive()) {
                                            if (validate.validate) {
                                                // The old flag is read before it is set, so if
                                                // several presses sent checks, only the first
                                                // accepted response starts GroupJoinActivity.
                                                boolean alreadyValidated = validated;
                                                validated = true;
                                                // Stores the accepted code on the group object that
                                                // is then passed to the join intent.
                                                group.privyCode = code;
                                                if (!alreadyValidated) {
                                                    activity.startActivity(GroupJoinActivity.createIntent(activity, group));
                                                }
                                            } else {
                                                // tell user private code was wrong
                                                Toast.makeText(activity, "请输入正确的小组暗号", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                        return false;
                    }
                }).create();
    }

    /**
     * Checks the code in the background and shows the right container only if the server accepts
     * it and the view still holds the same code, so a reply for older input is ignored. It does
     * not set validated, so the confirm button still sends its own check.
     */
    public void validatePrivyCode(final String privyCode) {
        GroupService.getInstance(activity)
                .checkGroupPrivateCode(privyCode, group.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SBRespHandler() {
                    @Override
                    public void onSuccess(Object data) {
                        onValidate((GroupValidate) data);
                    }

                    public void onValidate(GroupValidate validate) {
                        if (isActivityAlive()) {
                            if (validate.validate && privyCode.equals(cipherView.getPrivyCode())) {
                                group.privyCode = privyCode;
                                rightContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Guards callbacks that arrive after the activity has started finishing.
     */
    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }
}
