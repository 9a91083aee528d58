/*
 * Wraps an inflated share area: tapping the share text shows a caller-supplied dialog fragment,
 * and tapping the rest of the area launches an activity chosen beforehand. Callers must call
 * setDetailDialog before the share text is tapped and startActivity before the area is tapped.
 */
package com.solvilix.community.checkin;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.solvilix.community.R;

public class ShareView {

    private View root;

    private TextView mTextViewShare;

    private FragmentActivity mContext;

    private DialogFragment mDialogFragment;

    /**
     * Reused for every launch; it has no target until startActivity(Class) sets one.
     */
    private Intent intent = new Intent();

    public ShareView(FragmentActivity context, View root) {
        mContext = context;
        this.root = root;
        mTextViewShare = (TextView)root.findViewById(R.id.textview_share);
        mTextViewShare.setOnClickListener(new onShareClickListener());
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(intent);
            }
        });
    }

    class onShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showDetailDialog();
            System.out.println("showDetailDialog");
        }
    }

    public void isShowShareTextView (boolean isShow) {
        if (isShow) mTextViewShare.setVisibility(View.VISIBLE);
        else mTextViewShare.setVisibility(View.GONE);
    }

    /**
     * Only records the target class; the launch itself happens when the root view is clicked.
     */
    public void startActivity(Class<?> cls) {
        intent.setClass(mContext, cls);
    }

    public void setDetailDialog(DialogFragment dialogFragment) {
        mDialogFragment = dialogFragment;
    }

    public void showDetailDialog() {

        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Showing a fragment that is already added throws, so repeated taps while the dialog is up
        // are ignored.
        if (!mDialogFragment.isAdded()) {
            mDialogFragment.show(ft, "dialog");
        }

    }

    /**
     * A disabled root no longer runs its click listener, which blocks the activity launch while
     * the share text keeps its own listener.
     */
    public void setRootDisable(boolean disable) {
        if (disable) {
            root.setEnabled(false);
        } else root.setEnabled(true);
    }
}
