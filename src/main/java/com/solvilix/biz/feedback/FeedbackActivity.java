/*
 * Hosts the feedback section as three swipeable tabs: FAQ, help and the user's own feedback list.
 * A floating post button and a feature banner sit above the tabs. The pager adapter builds each
 * tab's fragment on demand, TabLayout follows the pager, and the tab listener shows the post
 * button only on the last tab. When started with the notify flag, the activity posts two text
 * events and jumps to the feedback-list tab. loadFeature fetches the latest feature in the
 * background and stores it in the feature field, which the banner click handler reads to open that
 * feature's web page.
 */
package com.solvilix.biz.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvilix.R;
import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.common.api.service.MobileAppService;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.EventBusHelper;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.biz.common.model.Feature;
import com.solvilix.biz.misc.event.TextEvent;
import com.solvilix.biz.web.SolvilixWebPageActivity;

public class FeedbackActivity extends SnapshotFeedbackActivity {

    /**
     * Loading indicator shown while the feature request is in flight and hidden on success or
     * failure.
     */
    private IndicatorWrapper indicator;
    private ImageView bannerImage;
    /**
     * Set only when the feature request succeeds, so it stays null until then and banner taps are
     * ignored before data arrives.
     */
    private Feature feature;
    private View bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.biz_activity_feedback);

        indicator = (IndicatorWrapper)findViewById(R.id.indicator_wrapper);

        final FloatingActionButton postButton = (FloatingActionButton)findViewById(R.id.post);
        // The post button may be absent from the layout, so every use of it is null-checked.
        if(postButton != null) {
            postButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FeedbackActivity.this, NewFeedbackActivity.class);
                    startActivity(intent);
                }
            });
        }

        final ViewPager pager = (ViewPager)findViewById(R.id.feedback_viewpager);
        FeedbackPagerAdapter adapter = new FeedbackPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        final TabLayout tabLayout = (TabLayout)findViewById(R.id.feedback_tab);
        tabLayout.setupWithViewPager(pager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                int count = tabLayout.getTabCount();
                // With three tabs, count-1 is 2, so only the user's feedback-list tab shows the
                // post button; the FAQ and help tabs hide it.
                int visibility = position == (count-1)? View.VISIBLE: View.GONE;
                if(postButton != null) {
                    postButton.setVisibility(visibility);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Set by createIntent; defaults to false when the extra is absent.
        boolean newNotify = getIntent().getBooleanExtra("has_notify", false);
        if(newNotify) {
            EventBusHelper.post(new TextEvent("new_feedback.reply_user"));
            EventBusHelper.post(new TextEvent("feedback.replied"));
            // Index 2 is the third page, which getItem maps to FeedbackListFragment.
            pager.setCurrentItem(2);
        }

        bannerImage = (ImageView)findViewById(R.id.feature_banner_image);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Height scales with the screen width to keep a fixed ratio. For a 1080-pixel-wide screen,
        // (int)(1080 × 0.42592594) gives 460 pixels.
        int height = (int)(width*0.42592594f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        bannerImage.setLayoutParams(params);
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a feature or with a blank id there is no page to open, so the tap does
                // nothing.
                if(feature == null || TextUtils.isEmpty(feature.id)) {
                    return;
                }
                String url = String.format("https://www.app.example/web/mapp/features/%s", feature.id);
                startActivity(SolvilixWebPageActivity.createIntent(FeedbackActivity.this, url));
            }
        });
        bannerContainer = findViewById(R.id.feature_banner_container);
        loadFeature();
    }

    /**
     * On failure the banner container is hidden. On success the feature is stored, the container
     * is shown and its banner image is loaded. Both paths hide the indicator.
     */
    private void loadFeature(){
        indicator.showLoading();
        MobileAppService.getInstance(this).getLatestFeature()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new SBRespHandler() {
                    @Override
                    public void onSuccess(Object data) {
                        showFeature((Feature)data);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        bannerContainer.setVisibility(View.GONE);
                        indicator.hideLoading();
                    }

                    public void showFeature(Feature feature){
                        // Written through the outer instance because the parameter has the same
                        // name as the field.
                        FeedbackActivity.this.feature = feature;
                        bannerContainer.setVisibility(View.VISIBLE);
                        ImageLoader.loadBitmap(FeedbackActivity.this, bannerImage, feature.bannerImgName);
                        indicator.hideLoading();
                    }
                });
    }

    /**
     * FragmentStatePagerAdapter can drop off-screen fragments and ask getItem again later, so
     * getItem creates a new instance on every call.
     */
    private class FeedbackPagerAdapter extends FragmentStatePagerAdapter{

        /**
         * Tab titles by position; they must stay in step with getCount and with the cases in
         * getItem.
         */
        private String[] titles = new String[]{"FAQ", "帮助", "我的反馈"};

        public FeedbackPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at three, matching the titles array and the three getItem cases.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to 2 would leave this null; getCount keeps the pager inside
            // that range.
            BizBase fragment = null;
            switch (position){
                case 0:
                    fragment = new FAQFragment();
                    break;
                case 1:
                    fragment = new HelpFragment();
                    break;
                case 2:
                    fragment = new FeedbackListFragment();
                    break;
            }
            return fragment;
        }
    }

    /**
     * Passing true makes onCreate post the reply events and open the feedback-list tab.
     */
    public static Intent createIntent(Context context, boolean newNotify){
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("has_notify", newNotify);
        return intent;
    }
}
