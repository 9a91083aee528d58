/*
 * Builds the library screen: a promotion banner across the top and three tabs over a
 * NoScrollViewPager whose pages are ExtensiveBooksFragment, IntensiveBooksFragment and
 * BookCategoryFragment. Tab selection and pager position are kept in step both ways: a tab click
 * calls selectTab and setCurrentItem, and a page change calls selectTab. onActivityCreated calls
 * loadPromotions, which fetches topic promotions, copies them into promotions and rebuilds
 * bannerItems through refreshBanner. Tapping a banner opens SingleTopicDetailActivity for that
 * promotion. The loading indicator covers the promotion request, and tapping its failure state
 * retries it.
 */
package com.solvilix.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.badge.BannerView;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.ImageLoader;
import com.solvilix.reader.R;
import com.solvilix.reader.activity.SingleTopicDetailActivity;
import com.solvilix.reader.common.BaseActivity;
import com.solvilix.reader.common.ReaderFragment;
import com.solvilix.reader.common.api.client.TopicService;
import com.solvilix.reader.model.TopicPromotion;
import com.solvilix.reader.view.NoScrollViewPager;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookLibraryFragment extends ReaderFragment implements View.OnClickListener {
    private IndicatorWrapper indicator;
    private NoScrollViewPager viewPager;
    private BannerView banner;
    /**
     * Each success refills this list rather than replacing it, and clears it first, so repeated
     * loads never accumulate entries. refreshBanner reads it to build bannerItems.
     */
    private List<TopicPromotion> promotions = new ArrayList<>();
    private List<BannerView.BannerItem> bannerItems = new ArrayList<>();
    private TextView extensiveTab, intensiveTab, categoryTab;
    /**
     * Activity 引用只用做 Context，不能用作 Activity
     */
    BaseActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a BaseActivity.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_book_library, container, false);

        indicator = (IndicatorWrapper) fragmentView
                .findViewById(R.id.promotion_indicator_wrapper);
        indicator.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadPromotions();
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The banner height follows the screen width at a fixed ratio of 37 to 108. A screen 1080
        // pixels wide gives 1080 * 37 / 108 = 370 pixels, with integer division dropping any
        // fraction.
        int height = width * 37 / 108;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        LinearLayout bannerContainer = (LinearLayout) fragmentView.findViewById(R.id.promotion_container);
        bannerContainer.setLayoutParams(params);

        // 图片推荐
        banner = (BannerView) inflater.inflate(R.layout.layout_banner, null);
        bannerContainer.addView(banner);

        extensiveTab = (TextView) fragmentView.findViewById(R.id.library_tab_extensive);
        intensiveTab = (TextView) fragmentView.findViewById(R.id.library_tab_intensive);
        categoryTab = (TextView) fragmentView.findViewById(R.id.library_tab_category);
        // The extensive tab starts selected to match the pager's initial page 0.
        extensiveTab.setSelected(true);
        extensiveTab.setOnClickListener(this);
        intensiveTab.setOnClickListener(this);
        categoryTab.setOnClickListener(this);
        viewPager = (NoScrollViewPager) fragmentView.findViewById(R.id.library_view_pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        LibraryPagerAdapter adapter = new LibraryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(3); // 预加载
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 to 2 map to the same tab indices. Other positions cannot occur, because
                // getCount returns the three titles.
                switch (position) {
                    case 0:
                        selectTab(0);
                        break;
                    case 1:
                        selectTab(1);
                        break;
                    case 2:
                        selectTab(2);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPromotions();
    }

    private void loadPromotions() {
        showLoading();
        TopicService.getInstance(activity)
                .getTopicPromotions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<List<TopicPromotion>>() {
                    @Override
                    public void onSuccess(List<TopicPromotion> data) {
                        handlePromotions(data);
                    }

                    public void handlePromotions(List<TopicPromotion> data) {
                        // The null check keeps the previous banner when a success carries no body.
                        if (isAlive() && data != null) {
                            promotions.clear();
                            promotions.addAll(data);
                            refreshBanner();
                            hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(RespException error) {
                        if (isAlive()) {
                            showError();
                        }
                    }
                });
    }

    private void refreshBanner() {
        bannerItems.clear();
        for (final TopicPromotion promotion : promotions) {
            // Each item is an anonymous BannerImageItem that captures its own promotion, so a
            // click opens that promotion's topic with its id and title.
            bannerItems.add(new BannerImageItem(promotion.promotionImgUrl) {
                @Override
                public void onBannerClick(View view) {
                    Intent intent = SingleTopicDetailActivity.createIntent(activity, promotion.id, promotion.title);
                    startActivity(intent);
                }
            });
        }
        banner.setData(bannerItems);
    }

    @Override
    public void onClick(View v) {
        // Each tab updates its highlight before moving the pager. Any resulting onPageSelected
        // calls selectTab again with the same index, which leaves the same state.
        switch (v.getId()) {
            case R.id.library_tab_extensive:
                selectTab(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.library_tab_intensive:
                selectTab(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.library_tab_category:
                selectTab(2);
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Exactly one tab is marked selected for indices 0 to 2; any other value changes nothing.
     */
    private void selectTab(int position) {
        switch (position) {
            case 0: {
                extensiveTab.setSelected(true);
                intensiveTab.setSelected(false);
                categoryTab.setSelected(false);
                break;
            }
            case 1: {
                extensiveTab.setSelected(false);
                intensiveTab.setSelected(true);
                categoryTab.setSelected(false);
                break;
            }
            case 2: {
                extensiveTab.setSelected(false);
                intensiveTab.setSelected(false);
                categoryTab.setSelected(true);
                break;
            }
        }
    }

    /**
     * These helpers also check isAlive, so a callback that arrives late leaves the indicator
     * untouched once the fragment is gone.
     */
    public void showLoading() {
        if (isAlive() && indicator != null) {
            indicator.showIndicator();
        }
    }

    private void showError() {
        if (isAlive() && indicator != null) {
            indicator.showFailureIndicator();
        }
    }

    public void hideLoading() {
        if (isAlive() && indicator != null) {
            indicator.hideIndicator();
        }
    }

    /**
     * Abstract because each banner item supplies its own onBannerClick; createView only builds the
     * image.
     */
    abstract class BannerImageItem implements BannerView.BannerItem {

        private String imageUrl;

        public BannerImageItem(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public View createView(Context context, ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            // The image is loaded with the fragment's activity rather than the context argument.
            ImageLoader.loadBitmap(BookLibraryFragment.this.getActivity(), imageView, this.imageUrl);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            // The view is tagged with its item, so code holding the view can get back to its
            // BannerItem.
            imageView.setTag(this);
            return imageView;
        }
    }

    /**
     * 图书库页面 viewpager adapter
     */
    private class LibraryPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * getCount returns the length of this array, so these titles also fix the number of pages
         * at three.
         */
        private String[] titles = {"泛读", "精读", "分类"}; //fixme using resource

        public LibraryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 2 would return null, which the three-entry titles array rules
            // out.
            ReaderFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new ExtensiveBooksFragment();
                    break;
                case 1:
                    fragment = new IntensiveBooksFragment();
                    break;
                case 2:
                    fragment = new BookCategoryFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

    }
}
