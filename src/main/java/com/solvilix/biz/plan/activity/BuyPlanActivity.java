/*
 * Shows the price and period of the plan the user picked and checks the user's coin balance
 * against that price before letting them buy it. createIntent packs the plan id, period and price
 * into extras, and onCreate reads them back. Each onStart runs a chain of two requests: the
 * balance first, then the plan list. The balance sets chargeYuan and the button label. The confirm
 * tap then either opens ChargeActivity or calls joinPlan. A successful join posts PositionEvent
 * TYPE_SECOND and finishes, which also closes other screens listening for that event.
 */
package com.solvilix.biz.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.api.coins.CoinsService;
import com.solvilix.api.coins.model.UserAccount;
import com.solvilix.api.plan.PlanService;
import com.solvilix.api.plan.model.PlanInfo;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.misc.event.PositionEvent;
import com.solvilix.reader.activity.ChargeActivity;
import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.PlanUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BuyPlanActivity extends SnapshotFeedbackActivity implements View.OnClickListener {

    private TextView priceText;
    private TextView periodText;
    private TextView planTypeText;
    private TextView balanceText;
    private TextView chargeDescriptionText;
    private Button confirmButton;
    private IndicatorWrapper indicator;

    /**
     * Plan price in coins, read from the "price" extra in onCreate and compared with the account
     * balance in onAccount.
     */
    private int price = 0;
    /**
     * Recharge amount still needed, set on every balance load; onClick opens ChargeActivity
     * whenever this is above zero and calls joinPlan otherwise.
     */
    private int chargeYuan = 0;
    private long planId;
    /**
     * Filled by dismissTip; it is cleared before each refill so repeated loads do not pile up
     * entries.
     */
    private List<PlanInfo> plans = new ArrayList<>();

    /**
     * The extra keys "period", "price" and "id" must match the reads in onCreate.
     */
    public static Intent createIntent(Context context, long planId, int period, int price) {

        Intent intent = new Intent(context, BuyPlanActivity.class);
        intent.putExtra("period", period);
        intent.putExtra("price", price);
        intent.putExtra("id", planId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(PlanUtils.getPlanInfo(this).title);
        setContentView(R.layout.biz_plan_activity_buy_plan);

        indicator = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        // Tapping the failure indicator reruns the whole load chain, balance first and then plans.
        indicator.setOnHandleFailureListener(new IndicatorWrapper.OnHandleFailureListener() {
            @Override
            public void onHandleFailure() {
                showBottomTip();
            }
        });

        priceText = (TextView) findViewById(R.id.price);
        periodText = (TextView) findViewById(R.id.period);
        planTypeText = (TextView) findViewById(R.id.plan_type);
        balanceText = (TextView) findViewById(R.id.user_coins);
        chargeDescriptionText = (TextView) findViewById(R.id.charge_description);
        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);

        // Missing extras fall back to 0, and a price of 0 is covered by any non-negative balance.
        int period = getIntent().getIntExtra("period", 0);
        price = getIntent().getIntExtra("price", 0);
        planId = getIntent().getLongExtra("id", 0);
        periodText.setText(String.valueOf(period));
        priceText.setText(String.valueOf(price));
        planTypeText.setText(String.format("%s计划", PlanUtils.getPlanInfo(this).name));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so the balance and button label refresh when
        // the user comes back from ChargeActivity.
        showBottomTip();
    }

    /**
     * Starts the load chain: it shows the indicator and fetches the balance on an IO thread. The
     * result is handled on the main thread. Success goes on to dismissTip, and failure shows the
     * failure indicator.
     */
    private void showBottomTip() {
        showTip();

        CoinsService.getInstance(this)
                .getUserCoins()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(this.<UserAccount>bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<UserAccount>() {

                    @Override
                    public void onSuccess(UserAccount data) {
                        onAccount(data);
                    }

                    public void onAccount(UserAccount account) {
                        balanceText.setText(String.valueOf(account.balance));
                        // A balance equal to the price counts as enough.
                        if (account.balance >= price) {
                            // Reset to 0 so a recharge amount from an earlier load does not linger
                            // once the balance covers the price, for example after returning from
                            // a recharge.
                            chargeYuan = 0;
                            confirmButton.setText("购 买");
                            chargeDescriptionText.setVisibility(View.INVISIBLE);
                        } else {
                            // Example: price 3000 and balance 1250 give 1750 coins short; 1750 /
                            // 100.0 = 17.5, which rounds up to 18. The button then shows that
                            // amount.
                            int chargeCoins = price - account.balance;
                            chargeYuan = (int) Math.ceil(chargeCoins / 100.0);
                            confirmButton.setText(String.format("充值   %s元", chargeYuan));
                        }
                        // Chains the plan-list request, so the indicator stays up until that
                        // second request finishes.
                        dismissTip();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        showError();
                        // Shows the error message as a toast only when handleException reports
                        // that it did not deal with the error.
                        if (!handleException(error)) toast(error.getMessage());
                    }
                });
    }

    /**
     * Fetches the plan list for the current app's plan category and stores it in plans. The
     * loading indicator is hidden only when this request succeeds.
     */
    private void dismissTip() {
        String categoryId = PlanUtils.getPlanInfo(this).plan;
        // The category "sentence" maps to type 0 and every other category maps to type 1.
        int planType = StringUtils.equals(categoryId, "sentence") ? 0 : 1;
        PlanService.getInstance(this).fetchPlanInfo(categoryId, planType)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(this.<List<PlanInfo>>bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<List<PlanInfo>>() {

                    @Override
                    public void onSuccess(List<PlanInfo> data) {
                        onPlans(data);
                    }

                    public void onPlans(List<PlanInfo> data) {
                        plans.clear();
                        plans.addAll(data);
                        hideIndicator();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        showError();
                        if (!handleException(error)) toast(error.getMessage());
                    }
                });
    }

    /**
     * Asks the server to add the user to the given plan under the app's plan category. A loading
     * state is shown while the request runs.
     */
    private void joinPlan(long planId) {
        showLoading();

        PlanService.getInstance(this)
                .joinUserPlan(PlanUtils.getPlanInfo(this).plan, planId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(this.<JsonElement>bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler<JsonElement>() {

                    @Override
                    public void onSuccess(JsonElement data) {
                        onJoined(data);
                    }

                    public void onJoined(JsonElement data) {
                        dismissLoading();
                        toast("加入计划成功！");
                        // JoinPlanActivity finishes on this TYPE_SECOND event, so the join flow
                        // closes along with this screen.
                        EventBusHelper.post(new PositionEvent(PositionEvent.TYPE_SECOND));
                        finish();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (!handleException(error)) toast(error.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            // A positive recharge amount sends the user to recharge instead of buying; after they
            // return, onStart reloads the balance and recomputes this value.
            if (chargeYuan > 0) {
                startActivity(ChargeActivity.createIntent(this));
            } else {
                joinPlan(planId);
            }
        }
    }

    private void showTip() {
        if (indicator != null) {
            indicator.showIndicator();
        }
    }

    private void hideIndicator() {
        if (indicator != null) {
            indicator.hideIndicator();
        }
    }

    private void showError() {
        if (indicator != null) {
            indicator.showFailureIndicator();
        }
    }
}
