/*
 * Shows the check-in bell screen, a tabbed pager of liked, commented and make-up lists. On create
 * it decodes a notification record passed as JSON in the launching intent, then asks the server
 * whether any past day can still be made up. Only after that reply are the tabs built, and the
 * make-up tab is dropped when no day qualifies. Opening a tab asks the server to ignore that tab's
 * notification, clears it in the local record and sets a result holding the updated record as
 * JSON, while dots mark the other tabs that still have notices.
 */
package com.solvilix.community.checkin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvilix.account.UserCache;
import com.solvilix.app.BaseFragment;
import com.solvilix.community.R;
import com.solvilix.community.activity.CommunityBaseActivity;
import com.solvilix.http.DataResponseHandler;
import com.solvilix.http.ModelResponseException;
import com.solvilix.widget.IndicatorWrapper;
import com.solvilix.widget.SlidingTabLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 打卡铃铛.
 */
public class CheckinBellListActivity extends CommunityBaseActivity {

    /**
     * Intent extra key for the JSON form of CheckinNotify, written by createIntent and read in
     * onCreate.
     */
    private static final String CHECKIN_USER_NOTIFY = "notify";
    public static final int REQUEST_CODE_BELL_DETAIL = 17;
    /**
     * Result code set by ignoreNotify after a notification is cleared; the result data holds the
     * record under RESULT_KEY_NOTIFY_INFO.
     */
    public static final int RESULT_CODE_CLEAN_NOTIFY = 34;
    public static final String RESULT_KEY_NOTIFY_INFO = "notify_info";

    /**
     * These positions serve as adapter page indexes and as the keys ignoreNotify uses to pick a
     * notification; make-up must stay last because it is the page dropped when the count falls to
     * two.
     */
    private static final int TAB_POSITION_FAVOR = 0;
    private static final int TAB_POSITION_COMMENT = 1;
    private static final int TAB_POSITION_MAKE_UP = 2;

    /**
     * Starts true and turns false only when the make-up check finds a qualifying day; it decides
     * the page count and whether make-up notices are shown.
     */
    private boolean mIsMakeupListEmpty = true;
    private CheckinNotify mCheckinNotify;

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private SlidingTabLayout.TabColorizer mTabColorizer;

    private IndicatorWrapper mIndicatorWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_checkin_bell_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        mIndicatorWrapper = (IndicatorWrapper) findViewById(R.id.indicator_wrapper);

        // With no extra, fromJson on a null string yields null, so mCheckinNotify may be null, and
        // the has*Notify helpers and ignoreNotify check for that.
        mCheckinNotify = new Gson().fromJson(getIntent().getStringExtra(CHECKIN_USER_NOTIFY), CheckinNotify.class);
        // Tabs are built only in the server callback, so the pager stays empty until the reply
        // arrives.
        checkCheckinMakeUp();
    }

    private void showIndicator() {
        mIndicatorWrapper.showIndicator();
    }

    private void dismissIndicator() {
        mIndicatorWrapper.hideIndicator();
    }

    private void checkCheckinMakeUp() {
        showIndicator();
        mClient.checkinMakeup(CheckinBellListActivity.this, new DataResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JsonElement responseData) {
                JsonObject resultObj = responseData.getAsJsonObject();
                // Zero-padded year-month-day strings sort in calendar order, so the response keys,
                // taken to share this format, can be compared as plain strings.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String currentTime = df.format(new Date());

                if (resultObj != null) {
                    Set<Map.Entry<String, JsonElement>> entrySet = resultObj.entrySet();

                    for (Map.Entry<String, JsonElement> entry : entrySet) {
                        String date = entry.getKey();
                        JsonElement data = entry.getValue();
                        // Strictly greater, so today's key gives false and only earlier days can
                        // qualify.
                        boolean dateFlag = currentTime.compareTo(date) > 0;

                        // A day qualifies when it is past, its checked flag is false and its
                        // finished flag is true; one match is enough, so the loop stops there.
                        if (dateFlag
                                && (!data.getAsJsonObject().get("checked").getAsBoolean())
                                && (data.getAsJsonObject().get("finished").getAsBoolean())
                                ) {
                            mIsMakeupListEmpty = false;
                            break;
                        }
                    }
                }

                // On success the tabs are built whether or not a day qualified.
                initTabLayout();
                dismissIndicator();
            }

            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                // On failure only the common error handling runs and the tabs are not built.
                handleCommonException(e);
                dismissIndicator();
            }
        });
    }

    private void initTabLayout() {

        // With the make-up tab hidden, its pending notice would have no tab to open, so it is
        // ignored straight away.
        if (mIsMakeupListEmpty && hasMakeUpNotify()) {
            ignoreNotify(TAB_POSITION_MAKE_UP);
        }

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new SamplePagerAdapter(
                getSupportFragmentManager(),
                UserCache.userId(CheckinBellListActivity.this),
                mIsMakeupListEmpty));
        // The limit equals the page count, so every page stays loaded while the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(mIsMakeupListEmpty ? 2 : 3);

        mTabColorizer = new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.common_green);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.checkin_tab_divided_line);
            }
        };

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.community_item_tab_menu, R.id.tab_label, R.id.img_indicator);
        mSlidingTabLayout.setCustomTabColorizer(mTabColorizer);
        mSlidingTabLayout.setViewPager(mViewPager);
        // Selecting a page hides that tab's dot and ignores its notification.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mSlidingTabLayout.dismissIndicators(position);
                ignoreNotify(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starting tab priority is favor, then comment, then make-up, and make-up only when its
        // tab exists. The chosen tab's notice is ignored here directly; with no notice the pager
        // stays on the first tab.
        if (hasFavorNotify()) {
            mViewPager.setCurrentItem(TAB_POSITION_FAVOR);
            ignoreNotify(TAB_POSITION_FAVOR);
        } else if (hasCommentNotify()) {
            mViewPager.setCurrentItem(TAB_POSITION_COMMENT);
            ignoreNotify(TAB_POSITION_COMMENT);
        } else if (hasMakeUpNotify() && !mIsMakeupListEmpty) {
            mViewPager.setCurrentItem(TAB_POSITION_MAKE_UP);
            ignoreNotify(TAB_POSITION_MAKE_UP);
        }

        // Favor never needs a dot here, because a favor notice always makes it the selected tab.
        if (mViewPager.getCurrentItem() != TAB_POSITION_COMMENT && hasCommentNotify()) {
            mSlidingTabLayout.showIndicators(TAB_POSITION_COMMENT);
        }

        // The make-up dot also needs the tab to exist, since position 2 is absent when the list is
        // empty.
        if (mViewPager.getCurrentItem() != TAB_POSITION_MAKE_UP && hasMakeUpNotify() && !mIsMakeupListEmpty) {
            mSlidingTabLayout.showIndicators(TAB_POSITION_MAKE_UP);
        }
    }

    private boolean hasFavorNotify() {
        return mCheckinNotify != null ? mCheckinNotify.hasFavorNotify() : false;
    }

    private boolean hasCommentNotify() {
        return mCheckinNotify != null ? mCheckinNotify.hasCommentNotify() : false;
    }

    private boolean hasMakeUpNotify() {
        return mCheckinNotify != null ? mCheckinNotify.hasMakeupNotify() : false;
    }

    /**
     * Maps a tab position to its notification id. A result of -1, including for any unknown
     * position, sends no request.
     */
    private void ignoreNotify(final int position) {

        if (mCheckinNotify != null) {
            long notifyId = -1;
            switch (position) {
                case TAB_POSITION_FAVOR:
                    notifyId = mCheckinNotify.getFavorNotifyId();
                    break;
                case TAB_POSITION_COMMENT:
                    notifyId = mCheckinNotify.getCommentNotifyId();
                    break;
                case TAB_POSITION_MAKE_UP:
                    notifyId = mCheckinNotify.getMakupNotifyId();
                    break;
                default:
                    break;
            }

            if (notifyId != -1) {
                // The local record is cleared and the result set only in the success callback.
                mClient.ignoreNotification(this, notifyId, new DataResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JsonElement responseData) {
                        switch (position) {
                            case TAB_POSITION_FAVOR:
                                mCheckinNotify.cleanFavorNotify();
                                break;
                            case TAB_POSITION_COMMENT:
                                mCheckinNotify.cleanCommentNotify();
                                break;
                            case TAB_POSITION_MAKE_UP:
                                mCheckinNotify.cleanMakeupNotify();
                                break;
                            default:
                                break;
                        }

                        // The result is replaced after each clear, so the caller gets the record
                        // with every clear made so far.
                        Intent data = new Intent();
                        data.putExtra(RESULT_KEY_NOTIFY_INFO, new Gson().toJson(mCheckinNotify));
                        setResult(RESULT_CODE_CLEAN_NOTIFY, data);
                    }
                });
            }
        }
    }

    /**
     * The page count is fixed at construction: two without the make-up page, three with it.
     */
    private class SamplePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Titles are indexed by tab position; with two pages the third title is never requested.
         */
        private String[] data = new String[]{"被喜欢", "打卡评论", "补打卡"};
        private long userId;
        private int pageCount;

        public SamplePagerAdapter(
                FragmentManager fm,
                long userId,
                boolean isMakeupListEmpty) {
            super(fm);
            this.userId = userId;
            pageCount = isMakeupListEmpty ? 2 : 3;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return data[position];
        }

        @Override
        public Fragment getItem(int pos) {
            // Both list pages use CheckinListFragment with the current user id, taking type
            // argument 2 for the favor tab and 3 for the comment tab. The make-up page takes no
            // arguments.
            BaseFragment fragment = null;
            switch (pos) {
                case TAB_POSITION_FAVOR:
                    fragment = CheckinListFragment.newInstance(2, userId);
                    break;
                case TAB_POSITION_COMMENT:
                    fragment = CheckinListFragment.newInstance(3, userId);
                    break;
                case TAB_POSITION_MAKE_UP:
                    fragment = new CheckinMakeUpFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }
    }

    /**
     * Serializes the record to JSON under CHECKIN_USER_NOTIFY, the form onCreate decodes with
     * Gson.
     */
    public static Intent createIntent(Context context, CheckinNotify checkinNotify) {
        Intent intent = new Intent(context, CheckinBellListActivity.class);
        intent.putExtra(CHECKIN_USER_NOTIFY, new Gson().toJson(checkinNotify));
        return intent;
    }

}
