/*
 * Shows the user's reading plans. onCreate binds the views and calls fetchUserPlan, which requests
 * the plan list through mClient. A non-empty answer renders the first plan in detail and lists
 * every plan below it; a null or empty list sends the user to ReadingPlanActivity and closes this
 * screen. renderCurrentPlan fills the dates, progress ring, reward text, calendar and month arrows
 * from a PlanModel built from one UserPlan, and each row made by renderOtherPlans calls it again
 * with that row's plan. The new-plan button starts ReadingPlanActivity with request code 100, and
 * a result of 200 on that code closes this activity too.
 */
package com.solvilix.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.reader.R;
import com.solvilix.reader.model.PlanModel;
import com.solvilix.reader.model.UserPlan;
import com.solvilix.reader.view.MonthDisplayHelper;
import com.solvilix.reader.view.PlanCalendarView;
import com.solvilix.reader.view.RoundProgressBar;
import com.solvilix.widget.IndicatorWrapper;

import java.util.Calendar;
import java.util.List;

public class UserPlanActivity extends ReaderActivity {

    private ScrollView mScrollView;
    /**
     * Inline loading indicator that showProgressDialog and dismissProgressDialog drive for this
     * screen.
     */
    private IndicatorWrapper mIndicatorWrapper;
    private TextView mTvJoinedDateMonth, mTvJoinedDateDay, mTvExpiredDateMonth, mTvExpiredDateDay, mTvPlanReward,
                        mTvPlanDate, mTvNewPlan;
    private ImageView mIvArrowLeft, mIvArrowRight;
    /**
     * Month grid for the plan, given a MonthDisplayHelper and the check-in states in
     * renderCurrentPlan and moved a month at a time by the arrows.
     */
    private PlanCalendarView mPlanCalendarView;
    private RoundProgressBar mReadingProgress;
    /**
     * Holds a divider line plus one clickable row for each plan, appended by renderOtherPlans.
     */
    private LinearLayout mOtherPlansContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reading_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // bind views
        mIndicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);
        mReadingProgress = (RoundProgressBar) findViewById(R.id.progress);
        mScrollView = (ScrollView) findViewById(R.id.root);
        mTvJoinedDateMonth = (TextView) findViewById(R.id.joined_date_month);
        mTvJoinedDateDay = (TextView) findViewById(R.id.joined_date_day);
        mTvExpiredDateMonth = (TextView) findViewById(R.id.expired_date_month);
        mTvExpiredDateDay = (TextView) findViewById(R.id.expired_date_day);
        mTvPlanDate = (TextView) findViewById(R.id.plan_date);
        mPlanCalendarView = (PlanCalendarView) findViewById(R.id.calendar);
        mIvArrowLeft = (ImageView) findViewById(R.id.arrow_left);
        mIvArrowRight = (ImageView) findViewById(R.id.arrow_right);
        mOtherPlansContainer = (LinearLayout) findViewById(R.id.bottom_container);
        mTvPlanReward = (TextView) findViewById(R.id.reward_text);
        mTvNewPlan = (TextView) findViewById(R.id.new_plan);
        mTvNewPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Request code 100 is the one onActivityResult checks for when deciding whether to
                // close this screen.
                startActivityForResult(ReadingPlanActivity.createIntent(UserPlanActivity.this), 100);
            }
        });

        // Loading starts only after every view is bound, because both success renderers write
        // straight into these fields.
        fetchUserPlan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must match: only result 200 from the request started with code 100 closes
        // this screen, so a cancelled or other result leaves it open.
        if (requestCode == 100 && resultCode == 200) {
            finish();
        }
    }

    /**
     * Shows the indicator, then asks the server for the plan list; the handler either renders it
     * or redirects, and sends failures to the shared error handling first.
     */
    public void fetchUserPlan() {
        showProgressDialog();

        mClient.userplan(this, new ModelResponseHandler<UserPlan>(UserPlan.class) {
            @Override
            public void onSuccess(int status, List<UserPlan> userPlanList) {
                // The first element is taken as the current plan, and the whole list, first
                // element included, becomes the rows below.
                if (userPlanList != null && userPlanList.size() > 0) {
                    renderCurrentPlan(userPlanList.get(0));
                    renderOtherPlans(userPlanList);
                    // The indicator is hidden only after both the detail and the list are filled.
                    dismissProgressDialog();
                } else {
                    startActivity(ReadingPlanActivity.createIntent(UserPlanActivity.this));
                    finish();
                }
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                // handleCommonException gets the first chance at the error; a toast with the
                // exception message appears only when it returns false.
                if (!handleCommonException(e)) {
                    showToast(e.getMessage());
                }
            }
        });
    }

    /**
     * Fills the top half from one plan. It runs for the first plan after loading and again
     * whenever a plan row is tapped, so it overwrites every view it touches and replaces the
     * arrows' click listeners each time.
     */
    private void renderCurrentPlan(UserPlan userPlan) {
        final PlanModel planModel = new PlanModel(userPlan);
        // The "" + prefix makes the int a String, so setText(CharSequence) is called instead of
        // the setText(int) overload that would look the number up as a resource id.
        mTvJoinedDateDay.setText("" + planModel.getJoinDate());
        mTvJoinedDateMonth.setText("" + (planModel.getJoinMonth() + 1));  // Calendar's month's 0-based.
        mTvExpiredDateDay.setText("" + planModel.getExpiredDate());
        mTvExpiredDateMonth.setText("" + (planModel.getExpiredMonth() + 1));

        // set view's data with PlanModel.
        mReadingProgress.setMax(planModel.period);
        // The ring's maximum is the plan's period and its progress the check-in day count; for
        // example, period 7 with 3 check-in days fills three sevenths of the ring.
        mReadingProgress.setProgress(Integer.valueOf(planModel.checkinDays));


        // planStats chooses the reward text and ring colours: 1 gives red, 0 and every other value
        // give green, and the two green branches differ only in which reward text they pick.
        if (planModel.planStats == 1) {
            // 失败
            mTvPlanReward.setText(formatHtmlString(R.string.text_plan_faliure));
            mReadingProgress.setProgressColor(getResources().getColor(R.color.sr_red_bg), getResources().getColor(R.color.sr_light_red_bg));
        } else if (planModel.planStats == 0) {
            // 完成
            Spanned reward = formatHtmlString(R.string.text_plan_finished_seven);

            // determin week plan or month plan
            if (planModel.planType == 2) {
                // planType 2 switches to the thirty-day text; every other type keeps the seven-day
                // default set just above.
                reward = formatHtmlString(R.string.text_plan_finished_thirty);
            }

            mTvPlanReward.setText(reward);
            mReadingProgress.setProgressColor(getResources().getColor(R.color.sr_common_green), getResources().getColor(R.color.sr_light_green));
        } else {
            // 进行中
            Spanned reward = formatHtmlString(R.string.text_plan_proceeding_seven);

            // determin week plan or month plan
            if (planModel.planType == 2) {
                reward = formatHtmlString(R.string.text_plan_proceeding_thirty);
            }

            mTvPlanReward.setText(reward);
            mReadingProgress.setProgressColor(getResources().getColor(R.color.sr_common_green), getResources().getColor(R.color.sr_light_green));
        }

        // The same 年/月 label format is rebuilt by both arrow handlers after a month change.
        mTvPlanDate.setText(planModel.getPlanYear() + "年" + (planModel.getPlanMonth() + 1) + "月");   // Calendar's month's 0-based.

        // The helper gets the plan's year, its still 0-based month and the first weekday, from
        // which the calendar lays out that month.
        mPlanCalendarView.setMonthDisplayHelper(new MonthDisplayHelper(planModel.getPlanYear(), planModel.getPlanMonth(), planModel.getFirstDayOfWeek()));

        // A value other than 0, 1 or 2 leaves both arrows with whatever visibility they had
        // before.
        switch (planModel.arrowStats) {
            case 0:
                // 只显示右边箭头
                mIvArrowLeft.setVisibility(View.INVISIBLE);
                mIvArrowRight.setVisibility(View.VISIBLE);
                break;
            case 1:
                // 只显示左边箭头
                mIvArrowLeft.setVisibility(View.VISIBLE);
                mIvArrowRight.setVisibility(View.INVISIBLE);
                break;
            case 2:
                // 不显示任何箭头
                mIvArrowLeft.setVisibility(View.INVISIBLE);
                mIvArrowRight.setVisibility(View.INVISIBLE);
                break;
        }

        // Each tap moves one month and flips the arrows, so from the starting month the user can
        // only go one month across and back: left shows only the right arrow, right shows only the
        // left.
        mIvArrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlanCalendarView.previousMonth();

                // reset arrows' visibility
                mIvArrowLeft.setVisibility(View.INVISIBLE);
                mIvArrowRight.setVisibility(View.VISIBLE);

                // below logic is for reset month's label
                Calendar calendar = planModel.planCalendar;
                calendar.add(Calendar.MONTH, -1);
                mTvPlanDate.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
            }
        });

        mIvArrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlanCalendarView.nextMonth();

                // reset arrows' visibility
                mIvArrowLeft.setVisibility(View.VISIBLE);
                mIvArrowRight.setVisibility(View.INVISIBLE);

                // below logic is for reset month's label
                Calendar calendar = planModel.planCalendar;
                calendar.add(Calendar.MONTH, 1);
                mTvPlanDate.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
            }
        });

        // Hands the calendar the per-day check-in states it draws for this plan.
        mPlanCalendarView.setCheckinStatsMap(planModel.checkinStatsMap);

        // scroll to top
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Lays out the reward text and builds the plan rows. The new-plan button shows when the first
     * plan is finished or no longer valid, with the reward text pinned left beside it; while that
     * plan still runs the button is hidden and the text centred.
     */
    private void renderOtherPlans(List<UserPlan> userPlanList) {
        // Layout parameter for mTvPlanReward.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (userPlanList.get(0).finished) {
            mTvNewPlan.setVisibility(View.VISIBLE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.leftMargin = (int)getResources().getDimension(R.dimen.margin5);
        } else if (!userPlanList.get(0).valid) {
            mTvNewPlan.setVisibility(View.VISIBLE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.leftMargin = (int)getResources().getDimension(R.dimen.margin5);
        } else {
            mTvNewPlan.setVisibility(View.GONE);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        mTvPlanReward.setLayoutParams(lp);

        // create Views for all plans
        for (final UserPlan userPlan : userPlanList) {
            // Every plan gets a divider followed by a row with its join date, expiry date and
            // status icon.
            View lineView = LayoutInflater.from(this).inflate(R.layout.line, null);
            mOtherPlansContainer.addView(lineView);

            ViewGroup vg = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.item_reading_plan, null);
            TextView joinedDate = (TextView) vg.findViewById(R.id.joined_text);
            TextView expiredDate = (TextView) vg.findViewById(R.id.expired_text);
            ImageView statsImage = (ImageView) vg.findViewById(R.id.stats);

            joinedDate.setText(formatDateString(userPlan.dateJoined));
            expiredDate.setText(formatDateString(userPlan.dateExpired));
            // Finished is checked before valid, so a finished plan shows the OK icon even when
            // valid is false.
            if (userPlan.finished) {
                statsImage.setImageResource(R.drawable.icon_ok);
            } else if (!userPlan.valid) {
                statsImage.setImageResource(R.drawable.icon_failure);
            } else {
                statsImage.setImageResource(R.drawable.icon_inprogress);
            }

            // userPlan is final per iteration, so each row re-renders the top half with its own
            // plan.
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renderCurrentPlan(userPlan);
                }
            });

            vg.setPadding((int)getResources().getDimension(R.dimen.padding8),
                    (int)getResources().getDimension(R.dimen.padding5),
                    (int)getResources().getDimension(R.dimen.padding8),
                    (int)getResources().getDimension(R.dimen.padding5));

            mOtherPlansContainer.addView(vg);
        }
    }

    private Spanned formatHtmlString(int resId) {
        // Parses the string resource as HTML, so any tags in it turn into styled spans for the
        // TextView.
        return Html.fromHtml(getString(resId));
    }

    private String formatDateString(String dateStr) {
        // Every '-' becomes '.', so a string a-b-c shows as a.b.c.
        return dateStr.replace("-", ".");
    }

    @Override
    public void showProgressDialog() {
        mIndicatorWrapper.showIndicator();
    }

    @Override
    public void dismissProgressDialog() {
        mIndicatorWrapper.hideIndicator();
    }

    /**
     * Builds the plain intent other screens use to open this one; it carries no extras.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, UserPlanActivity.class);
        return intent;
    }
}
