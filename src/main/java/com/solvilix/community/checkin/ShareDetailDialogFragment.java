/*
 * Dialog that shows two share options with one shared styled label and fills in the user's account
 * balance fetched from the server. The request goes through the host activity's API client, so the
 * dialog must be attached to a CommunityBaseActivity.
 */
package com.solvilix.community.checkin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.community.R;
import com.solvilix.community.activity.CommunityBaseActivity;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.UserAccount;

public class ShareDetailDialogFragment extends DialogFragment {

    private TextView mTvShareSina;
    private TextView mTvShareWechat;
    private TextView mTvUserAccount;
    private TextView mTvKnown;

    private CommunityBaseActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if any other kind of activity hosts this dialog.
        mActivity = (CommunityBaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Theme 0 keeps the default dialog theme while the title bar is dropped.
        setStyle(
                DialogFragment.STYLE_NO_TITLE,
                0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.community_fragment_share_detail_dialog, container, false);
        mTvShareSina = (TextView) rootView.findViewById(R.id.share_sina);
        mTvShareWechat = (TextView) rootView.findViewById(R.id.share_wechat);
        mTvUserAccount = (TextView) rootView.findViewById(R.id.account_balance);
        mTvKnown = (TextView) rootView.findViewById(R.id.known);
        mTvKnown.setOnClickListener(new onDismissDialogFragment());
        // Together with setCancelable(true), a tap outside or a back press closes the dialog.
        getDialog().setCanceledOnTouchOutside(true);
        SpannableString spannedString = new SpannableString(getResources().getString(R.string.common_share_blances));
        // Characters at index 2 and 3 are drawn 2.5 times larger; the string resource must be at
        // least four characters long or setSpan throws. The inclusive start lets text inserted at
        // index 2 join the span.
        spannedString.setSpan(new RelativeSizeSpan(2.5f), 2, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvShareSina.setText(spannedString);
        mTvShareWechat.setText(spannedString);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Only success is handled, so on failure the balance view keeps whatever text the layout
        // gave it; on success the balance is shown with a fixed unit suffix.
        mActivity.getClient().userAccount(mActivity, new ModelResponseHandler<UserAccount>(UserAccount.class) {
            @Override
            public void onSuccess(int status, UserAccount data) {
                String balanceString = data.balance + "贝壳";
                mTvUserAccount.setText(balanceString);
            }
        });
    }

    private class onDismissDialogFragment implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
