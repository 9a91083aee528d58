/*
 * Dialog shown after a coin purchase. Once the host activity is created, it loads the user's coin
 * balance and shows a progress bar until the request completes. The host must be a
 * SnapshotFeedbackActivity: it is cast in onAttach, used to show error toasts, and finished when
 * the back view is tapped. Tapping outside or cancelling closes only the dialog, while the back
 * view also finishes the host.
 */
package com.solvilix.biz.payment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.api.coins.CoinsService;
import com.solvilix.api.coins.model.UserAccount;
import com.solvilix.base.android.BaseSwipeBackActivity;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PurchaseSuccessDialog extends BaseSwipeBackActivity implements View.OnClickListener {

    private SnapshotFeedbackActivity activity;
    private ProgressBar progressBar;
    private TextView balanceView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is any other activity type.
        this.activity = (SnapshotFeedbackActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_fragment_coins_purchase_success, container, false);

        // Set here rather than in onCreate because the dialog exists once the view is being
        // created.
        getDialog().setCanceledOnTouchOutside(true);
        TextView back = (TextView) view.findViewById(R.id.back);
        back.setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        balanceView = (TextView) view.findViewById(R.id.account_balance);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loaded after the activity is created, so the activity reference from onAttach is already
        // set for error toasts.
        loadBalance();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // The dialog is dismissed first. The host is finished only if it is attached and not
            // already finishing.
            getDialog().dismiss();
            if (isActivityAlive()) {
                activity.finish();
            }
        }
    }

    private void loadBalance() {
        // The request runs on the io scheduler and results arrive on the main thread, because both
        // handlers update views.
        CoinsService.getInstance(getActivity()).getUserCoins()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<UserAccount>() {
                    @Override
                    public void onFailure(RespException error) {
                        activity.toast(error.getMessage());
                        // On failure, the progress bar is hidden and the balance view keeps its
                        // layout text.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(UserAccount userAccount) {
                        showBalance(userAccount);
                    }

                    public void showBalance(UserAccount account) {
                        // For example, a balance of 120 shows as "120贝壳".
                        String text = account.balance + "贝壳";
                        balanceView.setText(text);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    public boolean isActivityAlive() {
        // False when no host is attached or the host is already finishing.
        return activity != null && !activity.isFinishing();
    }

}
