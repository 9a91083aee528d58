/*
 * Shows the numbered terms for the selected plan and keeps the confirm button disabled until every
 * term's checkbox is ticked. createIntent carries the JoinPlanInfo as JSON, and onCreate decodes
 * it to fill in the period, the terms and the button label. On confirm, the sentence app joins the
 * plan directly through PlanService. Other apps open BuyPlanActivity with the plan's id, period
 * and price and close this screen. A successful direct join posts PositionEvent TYPE_SECOND so the
 * choosing screen finishes as well.
 */
package com.solvilix.biz.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.api.plan.PlanService;
import com.solvilix.base.http.Model;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.util.FontCache;
import com.solvilix.biz.misc.event.PositionEvent;
import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.PlanUtils;
import com.solvilix.biz.plan.common.AppPlanInfo;
import com.solvilix.biz.plan.common.JoinPlanInfo;

import java.util.ArrayList;
import java.util.List;

public class JoinPlanConfirmActivity extends SnapshotFeedbackActivity implements View.OnClickListener {

    private LinearLayout termsContainer;
    private TextView attentionText;
    private Button confirmButton;

    /**
     * One entry per term row, in display order; updateConfirmButton reads all of them.
     */
    private List<CheckBox> checkBoxes = new ArrayList<>();
    private JoinPlanInfo planInfo;

    /**
     * The extra key "join_plan_info" must match the read in onCreate.
     */
    public static Intent createIntent(Context context, JoinPlanInfo planInfo) {

        Intent intent = new Intent(context, JoinPlanConfirmActivity.class);
        intent.putExtra("join_plan_info", Model.toJson(planInfo));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AppPlanInfo appPlanInfo = PlanUtils.getPlanInfo(this);
        getSupportActionBar().setTitle(appPlanInfo.title);
        setContentView(R.layout.biz_plan_activity_join_plan_confirm);

        termsContainer = (LinearLayout) findViewById(R.id.container_plan_terms);
        TextView period = (TextView) findViewById(R.id.plan_period);
        attentionText = (TextView) findViewById(R.id.plan_attention);
        confirmButton = (Button) findViewById(R.id.confirm);
        // Stays disabled until updateConfirmButton sees every box checked.
        confirmButton.setEnabled(false);
        confirmButton.setClickable(false);
        confirmButton.setOnClickListener(this);

        String json = getIntent().getStringExtra("join_plan_info");

        planInfo = Model.fromJson(json, JoinPlanInfo.class);
        // Period text combines the app plan name with the chosen number of days.
        period.setText(String.format("连续%s %s 天", appPlanInfo.name, String.valueOf(planInfo.period)));
        period.setTypeface(FontCache.loadTypeface(this, "012-CAI978.ttf"));

        // checkBoxes must be filled here before any checkbox change calls updateConfirmButton.
        addTerms(appPlanInfo, planInfo.price, planInfo.coins);
        // Called after addTerms, so the label is set whatever the checkbox state.
        setConfirmLabel(appPlanInfo.planType, planInfo.price);
    }

    /**
     * Inflates one row per term, each with a 1-based number, its text and a checkbox. Every
     * checkbox change rechecks all boxes. The attention text is set only when terms exist.
     */
    private void addTerms(AppPlanInfo appPlanInfo, final int price, final int coins) {
        // A plan type other than 0, 1 or 2 yields null, so no rows are added, checkBoxes stays
        // empty, updateConfirmButton is never called and the button stays disabled.
        final String[] terms = termsFor(appPlanInfo.planType);
        if (terms != null) {
            for (int i = 0; i < terms.length; i++) {
                final View item = LayoutInflater.from(this).inflate(R.layout.biz_plan_item_plan_term, null);
                final AppCompatCheckBox checkBox = (AppCompatCheckBox) item.findViewById(R.id.check_box);
                TextView posView = (TextView) item.findViewById(R.id.pos);
                TextView contentView = (TextView) item.findViewById(R.id.content);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        updateConfirmButton();
                    }
                });

                posView.setText(String.format("%s.", i + 1));
                // Tapping anywhere on the row toggles its checkbox, which in turn fires the
                // listener above.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });

                // Only the first term is a format string rendered as HTML. Type 1 fills in coins
                // only; other types fill in price, then coins. The remaining terms are set as
                // plain text.
                if (i == 0) {
                    if (appPlanInfo.planType == 1) {
                        contentView.setText(Html.fromHtml(String.format(terms[i], coins)));
                    } else {
                        contentView.setText(Html.fromHtml(String.format(terms[i], price, coins)));
                    }
                } else {
                    contentView.setText(terms[i]);
                }
                checkBoxes.add(checkBox);
                termsContainer.addView(item);
            }
            String text = getString(R.string.biz_plan_text_plan_attention);
            // The attention text is formatted with the number of terms and the app plan title.
            attentionText.setText(Html.fromHtml(String.format(text, terms.length, appPlanInfo.title)));
        }
    }

    private String[] termsFor(int planType) {
        String[] terms = null;
        if (planType == 0) {
            terms = getResources().getStringArray(R.array.biz_plan_text_read_plan_provision);
        } else if (planType == 1) {
            terms = getResources().getStringArray(R.array.biz_plan_text_sentence_plan_provision);
        } else if (planType == 2) {
            terms = getResources().getStringArray(R.array.biz_plan_text_listen_plan_provision);
        }
        return terms;
    }

    /**
     * Type 1 gets a fixed label. Otherwise the label is the price followed by the coin unit and
     * the join word, with the two-character unit shrunk to half size. Example: price 3000 gives
     * start 4 and end 6.
     */
    private void setConfirmLabel(int planType, int price) {
        if (planType == 1) {
            confirmButton.setText("我要加入");
        } else {
            String label = price + "贝壳 加入";
            int start = label.indexOf("贝壳");
            int end = start + 2;
            SpannableString spannableString = new SpannableString(label);
            spannableString.setSpan(new RelativeSizeSpan(0.5f), start, end, 0);
            confirmButton.setText(spannableString);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            // The sentence app joins directly; the others go through BuyPlanActivity, which checks
            // the balance first.
            if (PlanUtils.isSentenceApp(this)) {
                joinPlan(planInfo.id);
            } else {
                openBuyPlan();
            }
        }
    }

    /**
     * Enables the button only when every checkbox is checked and disables it as soon as one
     * unchecked box is found. An empty list would enable it, but with no boxes this method is
     * never reached.
     */
    private void updateConfirmButton() {

        boolean enable = true;
        for (CheckBox checkBox : checkBoxes) {
            if (!checkBox.isChecked()) {
                enable = false;
                confirmButton.setEnabled(false);
                confirmButton.setClickable(false);
                break;
            }
        }

        if (enable) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
        }
    }

    private void openBuyPlan() {
        // Passes id, period and price to the buy screen; finish drops this screen so back does not
        // return to it.
        startActivity(BuyPlanActivity.createIntent(this, planInfo.id, planInfo.period, planInfo.price));
        finish();
    }

    /**
     * Joins the given plan; success hands off to closeAfterJoin, and failure shows a toast unless
     * handleException deals with it.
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
                        closeAfterJoin();
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (!handleException(error)) toast(error.getMessage());
                    }
                });
    }

    private void closeAfterJoin() {
        // JoinPlanActivity finishes on this event, so both screens of the flow close together.
        EventBusHelper.post(new PositionEvent(PositionEvent.TYPE_SECOND));
        finish();
    }
}
