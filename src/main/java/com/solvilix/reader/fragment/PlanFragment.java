/*
 * Shows either the user's current reading plan or a list of plans to join. query runs each time
 * view state is restored: it shows a progress dialog and fetches the user's plans, and the first
 * one not yet expired is shown. If none is found, available plans are fetched and one row with a
 * join button is built per plan. Joining calls takeInPlan and shows the returned plan.
 * UserPlanView and PlansView wrap the two sections and toggle their visibility, so only one is on
 * screen after a load.
 */
package com.solvilix.reader.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.app.BaseFragment;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.reader.R;
import com.solvilix.reader.ReaderClient;
import com.solvilix.reader.model.Plan;
import com.solvilix.reader.model.UserPlan;
import com.solvilix.widget.SimpleProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlanFragment extends BaseFragment<ReaderClient> {

    /**
     * Day-only pattern, so expiry checks ignore the time of day. Locale.US keeps the digits ASCII
     * whatever the device locale.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private UserPlanView mUserPlanView;
    private PlansView mPlansView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_plan, container, false); 

        mUserPlanView = new UserPlanView(v.findViewById(R.id.user_plan));
        mPlansView = new PlansView(v.findViewById(R.id.plans));
        return v;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This callback runs whenever the view is created, so returning to the fragment fetches
        // the data again.
        query();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void query() {
        showProgressDialog();
        fetchUserPlan();
    }

    private void fetchUserPlan() {
        mClient.userplan(getActivity(), new ModelResponseHandler<UserPlan>(UserPlan.class) {

            @Override
            public void onSuccess(int status, List<UserPlan> list) {
                try {
                    UserPlan plan = null;
                    // Formatting and re-parsing cuts the current time down to midnight. A plan
                    // whose dateExpired is today then gives equal dates, after() is false, and the
                    // plan still counts as active.
                    Date now = format.parse(format.format(new Date()));
                    // Takes the first unexpired plan in list order.
                    for(UserPlan p : list) {
                        try {
                            Date expired = format.parse(p.dateExpired);
                            if(now.after(expired))
                                continue;
                            plan = p;
                            break;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    if(plan != null) {
                        mUserPlanView.update(plan);
                        mPlansView.hide();
                        mUserPlanView.show();
                        dismissProgressDialog();
                    } else {
                        fetchPlans();
                    }
                } catch (IndexOutOfBoundsException e) {
                    fetchPlans();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(ModelResponseException e,
                    JsonElement errorResponse) {
                handleCommonException(e);
            }
        });
    }

    private void fetchPlans() {
        mClient.plan(getActivity(), new ModelResponseHandler<Plan>(Plan.class) {

            @Override
            public void onSuccess(int status, List<Plan> plan) {
                // update only appends rows; rows already in the container are not removed first.
                mPlansView.update(plan);
                mUserPlanView.hide();
                mPlansView.show();
                dismissProgressDialog();
            }

            @Override
            public void onFailure(ModelResponseException e,
                    JsonElement errorResponse) {
                handleCommonException(e);
            }

        });
    }

    private void takeInPlan(int id) {
        // The join listener shows the progress dialog before this call; on success the joined plan
        // replaces the list.
        mClient.takeInPlan(getActivity(), id, new ModelResponseHandler<UserPlan>(UserPlan.class) {

            @Override
            public void onSuccess(int status, UserPlan plan) {
                mUserPlanView.update(plan);
                mPlansView.hide();
                mUserPlanView.show();
                dismissProgressDialog();
            }

            @Override
            public void onFailure(ModelResponseException e,
                    JsonElement errorResponse) {
                handleCommonException(e);
            }
        });
    }

    private class UserPlanView {

        View container;
        TextView nameTv;
        TextView dateJoinedTv;
        TextView dateExpiredTv;
        SimpleProgressBar processBar;
        SimpleProgressBar usedDaysBar;
        
        UserPlanView(View v) {
            container = v;
            nameTv = (TextView) v.findViewById(R.id.name);
            dateJoinedTv = (TextView) v.findViewById(R.id.date_joined);
            dateExpiredTv = (TextView) v.findViewById(R.id.date_expired);
            processBar = (SimpleProgressBar) v.findViewById(R.id.progress);
            usedDaysBar = (SimpleProgressBar) v.findViewById(R.id.used_days);
        }

        void show(){
            container.setVisibility(View.VISIBLE);
        }

        void hide() {
            container.setVisibility(View.GONE);
        }

        /**
         * The first bar runs from 0 to plan.numTotal, the second from 0 to plan.peroid days.
         */
        void update(UserPlan plan) {
            processBar.setMax(plan.plan.numTotal);
            processBar.setProgress(plan.progress);
            usedDaysBar.setMax(plan.plan.peroid);
            usedDaysBar.setProgress(plan.usedDays);
            nameTv.setText(plan.plan.name);
            dateJoinedTv.setText(plan.dateJoined);
            dateExpiredTv.setText(plan.dateExpired);
        }
    }

    private class PlansView {

        LinearLayout container;

        public PlansView(View v) {
            container = (LinearLayout)v;
        }

        void show() {
            container.setVisibility(View.VISIBLE);
        }

        void hide() {
            container.setVisibility(View.GONE);
        }

        void update(List<Plan> plan) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            for(Plan p : plan) {
                View v = inflate(inflater, p);
                container.addView(v,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        View.OnClickListener mJoinListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                // The plan id comes from the button's tag, set to plan.id in inflate, and is
                // unboxed from Integer.
                takeInPlan((Integer)v.getTag());
            }
        };

        View inflate(LayoutInflater inflater, Plan plan) {
            // Inflated with no parent; update supplies MATCH_PARENT width and WRAP_CONTENT height
            // when adding the row.
            View v = inflater.inflate(R.layout.plan_view, null);
            TextView nameTv = (TextView)v.findViewById(R.id.plan_name);
            TextView goalTv = (TextView)v.findViewById(R.id.goal);
            TextView requireTv = (TextView)v.findViewById(R.id.require);
            TextView rewardTv = (TextView)v.findViewById(R.id.reward);
            Button joinBtn = (Button)v.findViewById(R.id.join);

            nameTv.setText(plan.name);
            int c = getResources().getColor(R.color.sr_green_text);
            String goal = getString(R.string.ph_goal);
            // Each format string takes two values, each wrapped in a green font tag; Html.fromHtml
            // then turns the tags into coloured text.
            goalTv.setText(Html.fromHtml(String.format(goal,wrapColor(Integer.toString(plan.peroid),c), wrapColor(Integer.toString(plan.numTotal),c))));
            String require = getString(R.string.ph_require);
            requireTv.setText(Html.fromHtml(String.format(require, wrapColor(Integer.toString(plan.minPerDay),c), wrapColor(Integer.toString(plan.maxPerDay),c))));
            String reward = getString(R.string.ph_reward);
            rewardTv.setText(Html.fromHtml(String.format(reward, wrapColor(Integer.toString(plan.points),c), wrapColor(Integer.toString(plan.coins),c))));

            // The join button carries the plan id as its tag, so one shared listener can serve
            // every row.
            joinBtn.setTag(plan.id);
            joinBtn.setOnClickListener(mJoinListener);
            return v;
        }
    }

    public static String wrapColor(String text ,int c) {
        // Masks off the alpha byte and writes six uppercase hex digits: 0xFF33AA55 becomes
        // "#33AA55".
        String strColor = String.format("#%06X", 0xFFFFFF & c);
        // The text is inserted as is, with no HTML escaping.
        String value = "<font color=\""+strColor+"\">"+text+"</font>";
        return value;
    }
}
