/*
 * Loads reading statistics from the client and shows them as animated totals plus a four-page
 * pager. stats() runs from onActivityCreated, so the indicator and views from onCreateView already
 * exist. On success, renderFragment starts a two-second count-up of the three totals and builds
 * one ChartModel per series. It then hands these and the raw Stats to SamplePagerAdapter: three
 * line-chart pages followed by a ReadingStatsDetailFragment page. The page-change listener, the
 * previous/next buttons and setHightLightPoint keep the pager height, arrow visibility and dot
 * indicator in step with the current page.
 */
package com.solvilix.commons.reader.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solvilix.app.BaseFragment;
import com.solvilix.commons.reader.activity.ReadingClient;
import com.solvilix.reader.widget.StatsViewPager;
import com.solvilix.http.ModelResponseException;
import com.solvilix.http.ModelResponseHandler;
import com.solvilix.model.Stats;
import com.solvilix.reader.commons.R;
import com.solvilix.stats.ChartModel;
import com.solvilix.stats.ChartView;
import com.solvilix.stats.StatsLineChartFragment;
import com.solvilix.util.Misc;
import com.solvilix.widget.IndicatorWrapper;

import java.util.ArrayList;

public class ReadingStatsFragment extends BaseFragment<ReadingClient> implements View.OnClickListener {
    private View rootView;
    private IndicatorWrapper mIndicatorWrapper;
    private LinearLayout mDetailContainer;
    private TextView mTvEncounteredWords;
    private ScrollView mScrollContainer;
    private ImageView mNextBtn;
    private ImageView mPreviousBtn;
    private Stats stats;
    private StatsViewPager mViewPager;
    private CountDownTimer mTimer;
    private TextView mTvActiveWords;
    private TextView mTvFinishedArticles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from a container are not applied to the
        // root.
        rootView = inflater.inflate(R.layout.fragment_reading_progress, null);
        Misc.disableHardwareAcceleration(rootView.findViewById(R.id.scroll_container));
        mIndicatorWrapper = (IndicatorWrapper) rootView.findViewById(R.id.indicator_wrapper);
        mTvFinishedArticles = (TextView) rootView.findViewById(R.id.text_article_count);
        mTvEncounteredWords = (TextView) rootView.findViewById(R.id.text_reading_count);
        mScrollContainer = (ScrollView) rootView.findViewById(R.id.scroll_container);
        mTvActiveWords = (TextView) rootView.findViewById(R.id.text_active_word);
        mDetailContainer = (LinearLayout) rootView.findViewById(R.id.detail_container);
        mPreviousBtn = (ImageView) rootView.findViewById(R.id.previous_page);
        mNextBtn = (ImageView) rootView.findViewById(R.id.next_page);
        mPreviousBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        // The pager opens on page 0, so there is no earlier page to go back to.
        mPreviousBtn.setVisibility(View.INVISIBLE);
        mViewPager = (StatsViewPager) rootView.findViewById(R.id.viewpager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any horizontal drag hides a chart hint that may be showing. The vertical scroll
                // listener below does the same.
                ChartView.forceHidingHint();
            }

            @Override
            public void onPageSelected(int position) {
                setHightLightPoint(position);
                // resize the pager to the height of the selected page
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mViewPager.getMeasuredWidth(),
                        mViewPager.getFragmentHeight()[position]);
                mViewPager.setLayoutParams(lp);
                // The next arrow is hidden on the last child index and the previous arrow on index
                // 0. This way onClick never asks for a page past either end.
                if (position == mViewPager.getChildCount() - 1) {
                    mNextBtn.setVisibility(View.INVISIBLE);
                } else {
                    mNextBtn.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    mPreviousBtn.setVisibility(View.INVISIBLE);
                } else {
                    mPreviousBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mScrollContainer.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        ChartView.forceHidingHint();
                    }
                }
        );
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requested here rather than in onCreateView so that the request starts once the activity
        // is attached.
        stats();
    }

    /**
     * Both progress overrides drive the in-layout indicator instead of a dialog, and stats() calls
     * them around the request.
     */
    @Override
    public void showProgressDialog() {
        mIndicatorWrapper.showIndicator();
    }

    @Override
    public void dismissProgressDialog() {
        mIndicatorWrapper.hideIndicator();
    }

    @Override
    public void onDestroyView() {
        // The count-up timer writes into the text views on every tick, so it is stopped before
        // those views go away.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroyView();
    }

    private void stats() {
        showProgressDialog();
        mClient.stats(getActivity(), new ModelResponseHandler<Stats>(Stats.class) {
            @Override
            public void onSuccess(int status, Stats model) {
                dismissProgressDialog();
                // The response can arrive after the fragment has left its activity. The check
                // keeps getActivity() and the views from being touched then.
                if (isAttached()) {
                    stats = model;
                    getActivity().getWindow().setBackgroundDrawableResource(android.R.color.white);
                    // With no data, the pager and counters are never built and the detail
                    // container is hidden.
                    if (stats == null || stats.length <= 0) {
                        mDetailContainer.setVisibility(View.GONE);
                    } else {
                        renderFragment();
                    }
                }
            }

            // handleCommonException returns false when it did not deal with the error, and only
            // then is the message shown as a toast.
            @Override
            public void onFailure(ModelResponseException e, JsonElement errorResponse) {
                dismissProgressDialog();
                if (!handleCommonException(e)) {
                    showToast(e.getMessage());
                }
            }
        });
    }

    private void renderFragment() {
        // Entry 0 of each accumulative list supplies the headline totals. The caller has already
        // checked that stats.length is above zero.
        final String finishArticleStr = stats.finished_articles_accumulative.get(0).get(1);
        final String readingCountStr = stats.encountered_words_accumulative.get(0).get(1);
        final String activeWordStr = stats.activated_words_accumulative.get(0).get(1);

        final int finishArticle = Integer.parseInt(finishArticleStr);
        final int readingCount = Integer.parseInt(readingCountStr);
        final int activeWord = Integer.parseInt(activeWordStr);
        // count the totals up from zero over two seconds
        mTimer = new CountDownTimer(2000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed time scales each total. For example, with 40 finished articles and 1500
                // ms left, countDown is 500, so 40 * 500 / 2000 shows 10. countDown is a long, so
                // the product is computed in long arithmetic.
                long countDown = 2000 - millisUntilFinished;
                mTvFinishedArticles.setText("" + finishArticle * countDown / 2000);
                mTvEncounteredWords.setText("" + readingCount * countDown / 2000);
                mTvActiveWords.setText("" + activeWord * countDown / 2000);
            }

            @Override
            public void onFinish() {
                // A tick may not land exactly at 2000 ms elapsed, so the original strings are
                // written here and the final numbers are exact.
                mTvFinishedArticles.setText(finishArticleStr);
                mTvEncounteredWords.setText(readingCountStr);
                mTvActiveWords.setText(activeWordStr);

            }
        };
        mTimer.start();
        ArrayList<ChartModel.ChartData> finishedArticlesDatas = new ArrayList<ChartModel.ChartData>();
        ArrayList<ChartModel.ChartData> encounteredWordsDatas = new ArrayList<ChartModel.ChartData>();
        ArrayList<ChartModel.ChartData> activeWordsDatas = new ArrayList<ChartModel.ChartData>();
        // The loop length comes from finished_articles_accumulative alone. The other two lists are
        // read at the same index, so they must be at least as long.
        for (int i = 0; i < stats.finished_articles_accumulative.size(); i++) {
            // ChartData is an inner class, so each point needs an enclosing ChartModel instance.
            ChartModel.ChartData finishedArticlesData = new ChartModel().new ChartData();
            ChartModel.ChartData encounteredWordsData = new ChartModel().new ChartData();
            ChartModel.ChartData activeWordsData = new ChartModel().new ChartData();
            finishedArticlesData.date = stats.finished_articles_accumulative.get(i).get(0);
            finishedArticlesData.value = Integer.parseInt(stats.finished_articles_accumulative.get(i).get(1));
            finishedArticlesDatas.add(finishedArticlesData);

            encounteredWordsData.date = stats.encountered_words_accumulative.get(i).get(0);
            encounteredWordsData.value = Integer.parseInt(stats.encountered_words_accumulative.get(i).get(1));
            encounteredWordsDatas.add(encounteredWordsData);

            activeWordsData.date = stats.activated_words_accumulative.get(i).get(0);
            activeWordsData.value = Integer.parseInt(stats.activated_words_accumulative.get(i).get(1));
            activeWordsDatas.add(activeWordsData);
        }

        ChartModel finishedArticlesModel = new ChartModel();
        finishedArticlesModel.setData(finishedArticlesDatas);
        ChartModel encounteredWordsModel = new ChartModel();
        encounteredWordsModel.setData(encounteredWordsDatas);
        ChartModel activeWordsModel = new ChartModel();
        activeWordsModel.setData(activeWordsDatas);
        ArrayList<ChartModel> chartModels = new ArrayList<ChartModel>();
        // The list order (finished articles, encountered words, activated words) must match the
        // chart positions used in SamplePagerAdapter.getItem.
        chartModels.add(finishedArticlesModel);
        chartModels.add(encounteredWordsModel);
        chartModels.add(activeWordsModel);
        mViewPager.setAdapter(new SamplePagerAdapter(getChildFragmentManager(), chartModels, stats));
        // With four pages, a limit of 3 on each side keeps every page alive. This means the detail
        // page and all charts are built once rather than on each swipe.
        mViewPager.setOffscreenPageLimit(3);
    }

    private class SamplePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * There are three chart pages and one detail page. The data array must hold one title for
         * each page index.
         */
        private static final int PAGE_CNT = 4;
        private String data[] = {"文章数", "阅读量", "激活单词量", "详细指标"};
        private ArrayList<ChartModel> chartModels;
        private Stats stats;

        public SamplePagerAdapter(FragmentManager fm, ArrayList<ChartModel> chartModels, Stats stats) {
            super(fm);
            this.chartModels = chartModels;
            this.stats = stats;
        }

        @Override
        public int getCount() {
            return PAGE_CNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return data[position];
        }


        /**
         * Positions 0 to 2 take the chart model at the same index, each with its own title string.
         * Position 3 gets the detail page. Any other position returns null.
         */
        @Override
        public Fragment getItem(int pos) {
            BaseFragment fragment = null;
            switch (pos) {
                case 0: {
                    fragment = StatsLineChartFragment.newInstance(chartModels.get(pos), getString(R.string.stats_title_2));
                    break;
                }
                case 1: {
                    fragment = StatsLineChartFragment.newInstance(chartModels.get(pos), getString(R.string.stats_title_3));
                    break;
                }
                case 2: {
                    fragment = StatsLineChartFragment.newInstance(chartModels.get(pos), getString(R.string.stats_title_4));
                    break;
                }
                case 3: {
                    fragment = ReadingStatsDetailFragment.newInstance(stats);
                    break;
                }
            }
            return fragment;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Steps one page from the current one with a smooth scroll. The arrows for the ends are
        // hidden by onPageSelected.
        int currentItem = mViewPager.getCurrentItem();
        if (id == R.id.previous_page) {
            mViewPager.setCurrentItem(currentItem - 1, true);
        } else if (id == R.id.next_page) {
            mViewPager.setCurrentItem(currentItem + 1, true);
        }
    }

    /**
     * The four dots are looked up on each call. The dot at the selected position gets the selected
     * drawable and the other three get the unselected one. Positions outside 0 to 3 leave the dots
     * unchanged.
     */
    private void setHightLightPoint(int position) {
        ImageView mPoint0 = (ImageView) rootView.findViewById(R.id.point0);
        ImageView mPoint1 = (ImageView) rootView.findViewById(R.id.point1);
        ImageView mPoint2 = (ImageView) rootView.findViewById(R.id.point2);
        ImageView mPoint3 = (ImageView) rootView.findViewById(R.id.point3);

        switch (position) {
            case 0:
                mPoint0.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_selected));
                mPoint1.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                mPoint2.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                mPoint3.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                break;
            case 1:
                mPoint1.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_selected));
                mPoint0.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                mPoint2.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                mPoint3.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                break;
            case 2:
                mPoint2.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_selected));
                mPoint0.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                mPoint1.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                mPoint3.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                break;
            case 3:
                mPoint3.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_selected));
                mPoint0.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                mPoint1.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                mPoint2.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                break;
            default:
                break;
        }

    }
}
