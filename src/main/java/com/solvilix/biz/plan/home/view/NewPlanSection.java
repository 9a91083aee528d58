/*
 * Presents the screen for a user with no plan yet. It lists numbered descriptions for the current
 * plan type and shows either the normal plan card or the sentence plan card. setPlans keeps a copy
 * of the offered plans, and onPlanSelected later searches that copy by period to open the join
 * confirmation screen with the chosen plan's id, period, coins and price. Both cards are built
 * once in the constructor, with this section registered as their listener.
 */
package com.solvilix.biz.plan.home.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.api.plan.model.PlanInfo;
import com.solvilix.biz.common.mvp.BasePresenter;
import com.solvilix.biz.plan.OnPlanSelectedListener;
import com.solvilix.biz.plan.PlanUtils;
import com.solvilix.biz.plan.R;
import com.solvilix.biz.plan.activity.JoinPlanConfirmActivity;
import com.solvilix.biz.plan.common.AppPlanInfo;
import com.solvilix.biz.plan.common.JoinPlanInfo;
import com.solvilix.biz.plan.home.PlanCardListener;
import com.solvilix.biz.plan.view.NormalPlanCard;
import com.solvilix.biz.plan.view.SentencePlanCard;

import java.util.ArrayList;
import java.util.List;

public class NewPlanSection extends BasePresenter implements OnPlanSelectedListener, PlanCardListener {

    private View rootView;
    /**
     * Holds a copy of the last non-empty list given to setPlans; onPlanSelected searches it, so a
     * selection made before any plans arrive finds nothing.
     */
    private List<PlanInfo> planInfos = new ArrayList<>();
    private LinearLayout descriptionContainer;
    private SentencePlanCard sentencePlanCard;
    private NormalPlanCard normalPlanCard;

    /**
     * Inflates the new plan layout without a parent; PlanListViewImpl later adds the result to its
     * container through getRootView.
     */
    public NewPlanSection(Activity activity) {
        this(activity, LayoutInflater.from(activity).inflate(R.layout.biz_plan_fragment_new_plan, null));
    }

    public NewPlanSection(Activity activity, View rootView) {
        super(activity);
        this.rootView = rootView;
        descriptionContainer = (LinearLayout) this.rootView.findViewById(R.id.container_plan_description);
        // Both init methods look up their card containers inside rootView, so they must run after
        // it is assigned.
        initNormalCard();
        initSentenceCard();
    }

    private void initNormalCard() {
        View cardView = rootView.findViewById(R.id.container_normal_plan);
        normalPlanCard = new NormalPlanCard(getActivity(), cardView);
        normalPlanCard.setListener(this);
    }

    private void initSentenceCard() {
        View cardView = rootView.findViewById(R.id.container_sentence_plan);
        sentencePlanCard = new SentencePlanCard(getActivity(), cardView);
        sentencePlanCard.setListener(this);
    }

    public void setPlans(List<PlanInfo> planList) {
        // A null or empty list is ignored, which leaves the previous plans, descriptions and card
        // visibility as they were.
        if (planList != null && !planList.isEmpty()) {
            planInfos.clear();
            planInfos.addAll(planList);
            // The plan type comes from PlanUtils rather than from the given plans, and it decides
            // both the description text and which card is visible.
            final AppPlanInfo planInfo = PlanUtils.getPlanInfo(getActivity());
            String[] descriptions = getDescriptions(planInfo.planType);
            // Old rows are cleared first so that repeated calls do not stack descriptions; for an
            // unknown type the container stays empty.
            descriptionContainer.removeAllViews();
            if (descriptions != null) {
                for (int i = 0; i < descriptions.length; i++) {
                    View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.biz_plan_item_plan_description, null);
                    TextView tvPos = (TextView) itemView.findViewById(R.id.pos);
                    TextView tvContent = (TextView) itemView.findViewById(R.id.content);
                    // Rows are numbered from one, so three descriptions show as 1, 2 and 3.
                    tvPos.setText(String.valueOf(i + 1));
                    tvContent.setText(descriptions[i]);
                    descriptionContainer.addView(itemView);
                }
            }
            // plan type 1 is the sentence plan
            if (planInfo.planType == 1) {
                normalPlanCard.hide();
                sentencePlanCard.show();
            } else {
                // Any type other than 1, including 0, 2 or an unknown value, shows the normal
                // card.
                normalPlanCard.show();
                sentencePlanCard.hide();
            }
        }
    }

    // plan types: 0 read, 2 listen, 1 sentence
    private String[] getDescriptions(int planType) {
        // Returns null for a type outside 0, 1 and 2, and setPlans treats that as no descriptions.
        String[] descriptions = null;
        if (planType == 0) {
            descriptions = getActivity().getResources().getStringArray(R.array.biz_plan_text_read_plan_description);
        } else if (planType == 2) {
            descriptions = getActivity().getResources().getStringArray(R.array.biz_plan_text_listen_plan_description);
        } else if (planType == 1) {
            descriptions = getActivity().getResources().getStringArray(R.array.biz_plan_text_sentence_plan_description);
        }
        return descriptions;
    }

    @Override
    public void onPlanSelected(int period) {
        // The break means only the first plan whose period equals the selected one is used; if
        // none matches, nothing is started.
        for (PlanInfo planInfo : planInfos) {
            if (planInfo.period != period) {
                continue;
            }
            JoinPlanInfo joinPlanInfo = new JoinPlanInfo();
            joinPlanInfo.id = planInfo.id;
            joinPlanInfo.period = period;
            joinPlanInfo.coins = planInfo.coins;
            joinPlanInfo.price = planInfo.price;
            getActivity().startActivity(JoinPlanConfirmActivity.createIntent(getActivity(), joinPlanInfo));
            break;
        }
    }

    public View getRootView() {
        return rootView;
    }
}
