/*
 * Each step is a fragment swapped into one panel. The group type is carried in the intent as its
 * enum ordinal. After a restart the fragment manager brings back the shown fragment but not its
 * listener, so onCreate attaches the listener again. The code chosen on the cipher step reaches
 * the form only through the submit listener.
 */
package com.solvilix.biz.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.group.create.GroupCreateType;
import com.solvilix.biz.group.fragment.CreateGroupFragment;
import com.solvilix.biz.group.fragment.GroupCipherFragment;
import com.solvilix.biz.group.fragment.GroupIntroduceFragment;

/**
 * Creates a group of one type: the type's introduction first; a private group then asks for the
 * six-character code its members will join with; then the form (CreateGroupFragment), which
 * closes this screen once the group is created. A class group is not created here: its
 * introduction tells whom to write to.
 */
public class GroupCreateActivity extends SnapshotFeedbackActivity {

    private GroupCreateType type;

    public static Intent createIntent(Context context, GroupCreateType type) {
        Intent intent = new Intent(context, GroupCreateActivity.class);
        // Stored by ordinal, so it depends on the order of GroupCreateType's constants, which
        // fromIndex reads back.
        intent.putExtra("create_group_type", type.ordinal());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_group_create);
        // A missing extra falls back to index 0.
        type = GroupCreateType.fromIndex(getIntent().getIntExtra("create_group_type", 0));
        setTitle(type.toString());
        // The introduction is added only on first creation; after a restore the restored fragment
        // is already in the panel.
        if (savedInstanceState == null) {
            GroupIntroduceFragment introduce = GroupIntroduceFragment.newInstance(type);
            introduce.setOnContinueListener(continueListener());
            showPanel(introduce);
        } else {
            // Only the introduction and cipher steps need their listener set again; the form
            // fragment is given nothing here.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.panel);
            if (shown instanceof GroupIntroduceFragment) {
                ((GroupIntroduceFragment) shown).setOnContinueListener(continueListener());
            } else if (shown instanceof GroupCipherFragment) {
                ((GroupCipherFragment) shown).setSubmitListener(submitListener());
            }
        }
    }

    private GroupIntroduceFragment.OnContinueListener continueListener() {
        return new GroupIntroduceFragment.OnContinueListener() {
            @Override
            public void onContinue() {
                // A private group asks for its code first, a public group goes straight to the
                // form, and any other type closes the screen.
                if (type == GroupCreateType.CREATE_PRIVATE_GROUP) {
                    showCipher();
                } else if (type == GroupCreateType.CREATE_PUBLIC_GROUP) {
                    showPanel(CreateGroupFragment.newInstance(type, null));
                } else {
                    finish();
                }
            }
        };
    }

    private GroupCipherFragment.CipherSubmitListener submitListener() {
        return new GroupCipherFragment.CipherSubmitListener() {
            @Override
            public void onSubmit(String code) {
                showPanel(CreateGroupFragment.newInstance(type, code));
            }
        };
    }

    private void showCipher() {
        GroupCipherFragment cipher = GroupCipherFragment.newInstance();
        cipher.setSubmitListener(submitListener());
        showPanel(cipher);
    }

    private void showPanel(Fragment fragment) {
        // commitAllowingStateLoss does not throw if the state is already saved, but then the swap
        // can be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.panel, fragment).commitAllowingStateLoss();
    }
}
