/*
 * Loads reading statistics once the host activity exists and shows them as three headline counts
 * plus a four-page pager of three chart pages and one detail page. loadStats fetches on an IO
 * thread, delivers on the main thread and stops at fragment destroy, while the indicator wrapper
 * shows loading, then failure (whose retry calls loadStats again) or nothing once data arrives.
 * showStats turns the three accumulative lists into chart series and installs the adapter. The
 * page-change listener then keeps the dot indicator, arrow buttons and pager height in step with
 * the selected page, and both pager swipes and vertical scrolling notify ChartView.
 */
package com.solvilix.reader.fragment;

import android.os.Bundle;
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

import com.solvilix.base.http.SBRespHandler;
import com.solvilix.base.http.exception.RespException;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.common.cview.IndicatorWrapper;
import com.solvilix.biz.common.util.GeneralUtils;
import com.solvilix.biz.stats.ChartFragment;
import com.solvilix.biz.stats.ChartView;
import com.solvilix.biz.stats.StatsSeries;
import com.solvilix.reader.R;
import com.solvilix.reader.common.ReaderFragment;
import com.solvilix.reader.common.api.client.ReadStatsService;
import com.solvilix.reader.model.Stats;
import com.solvilix.reader.widget.StatsViewPager;

import java.util.ArrayList;

public class ReadingStatsFragment extends ReaderFragment implements View.OnClickListener {

    /**
     * Covers the content with loading and failure states; its failure callback re-runs loadStats,
     * so a failed fetch can be retried without recreating the view.
     */
    private IndicatorWrapper indicatorWrapper;

    /**
     * Kept so updatePageIndicator can look up the four dot views on each page change.
     */
    private View rootView;
    private TextView articleCountText;
    private TextView readingCountText;
    private TextView activeWordText;

    private StatsViewPager viewPager;
    private ImageView nextPageButton;
    private ImageView previousPageButton;

    /**
     * Hidden when the server reports no statistics; otherwise left as laid out.
     */
    private LinearLayout detailContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reading_stats, null);
        GeneralUtils.setSoftwareLayer(rootView.findViewById(R.id.scroll_container));
        indicatorWrapper = (IndicatorWrapper) rootView.findViewById(R.id.indicator_wrapper);
        indicatorWrapper.setOnHandleFailureListener(new IndicatorWrapper.FailureListener() {
            @Override
            public void onHandleFailure() {
                loadStats();
            }
        });

        ScrollView scrollContainer = (ScrollView) rootView.findViewById(R.id.scroll_container);
        articleCountText = (TextView) rootView.findViewById(R.id.text_article_count);
        readingCountText = (TextView) rootView.findViewById(R.id.text_reading_count);
        activeWordText = (TextView) rootView.findViewById(R.id.text_active_word);
        detailContainer = (LinearLayout) rootView.findViewById(R.id.detail_container);

        nextPageButton = (ImageView) rootView.findViewById(R.id.next_page);
        nextPageButton.setOnClickListener(this);
        previousPageButton = (ImageView) rootView.findViewById(R.id.previous_page);
        // Starts hidden because the pager opens on page 0, where there is nothing to go back to;
        // onPageSelected controls its visibility after the first page change.
        previousPageButton.setVisibility(View.INVISIBLE);
        previousPageButton.setOnClickListener(this);
        // StatsViewPager also reports a height per page, which onPageSelected uses to resize the
        // pager.
        viewPager = (StatsViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires on every swipe frame; the scroll listener below calls the same static
                // hook, so charts hear about movement in either direction.
                ChartView.onParentScrolled();
            }

            @Override
            public void onPageSelected(int position) {
                updatePageIndicator(position);

                int[] fragmentHeights;
                // -2 equals LayoutParams.WRAP_CONTENT, the fallback when the pager has no height
                // array yet or the array has no entry for this position.
                int fragementHeight = -2;
                if ((fragmentHeights = viewPager.getFragmentHeight()) != null) {
                    if (position < fragmentHeights.length) {
                        fragementHeight = fragmentHeights[position];
                    }
                }

                // Replaces the layout params with the current measured width and the chosen
                // height, so the pager fits the selected page inside the scroll container; a
                // stored height of 600 for this position makes the pager 600 px tall.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewPager.getMeasuredWidth(), fragementHeight);
                viewPager.setLayoutParams(params);

                // The next arrow is hidden when the position equals the child count minus one, and
                // the previous arrow on page 0; between them both show.
                if (position == viewPager.getChildCount() - 1) {
                    nextPageButton.setVisibility(View.INVISIBLE);
                } else {
                    nextPageButton.setVisibility(View.VISIBLE);
                }

                if (position == 0) {
                    previousPageButton.setVisibility(View.INVISIBLE);
                } else {
                    previousPageButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Vertical scrolling of the outer container also moves the charts on screen, so it
        // triggers the same notification as horizontal paging.
        scrollContainer.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                ChartView.onParentScrolled();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first fetch starts here, after onCreateView, because the response handler writes
        // into views created there.
        loadStats();
    }

    /**
     * Each call shows the loading indicator first; binding to DESTROY means a response arriving
     * after the fragment is destroyed is not delivered.
     */
    private void loadStats() {
        showLoading();
        ReadStatsService.getInstance(getContext()).getStats()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(this.<Stats>bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribe(new SBRespHandler<Stats>() {

                    @Override
                    public void onSuccess(Stats data) {
                        handleStats(data);
                    }

                    @Override
                    public void onFailure(RespException error) {
                        // The failure view is shown only while the activity is alive, so a late
                        // error for a finishing activity touches no views.
                        if (isActivityAlive()) {
                            showError();
                        }
                    }

                    // With a positive length the counts and charts are filled in; with zero the
                    // detail container is hidden and no adapter is set, leaving the pager empty.
                    // The indicator is hidden in both cases, and nothing happens if the activity
                    // is gone.
                    public void handleStats(Stats stats) {
                        if (ReadingStatsFragment.this.isActivityAlive()) {
                            if (stats.length > 0) {
                                showStats(stats);
                            } else {
                                detailContainer.setVisibility(View.GONE);
                            }
                            hideLoading();
                        }
                    }
                });
    }

    /**
     * Each list entry holds a label at element 0 and a numeric string at element 1, and the
     * headline texts take element 1 of the first entry. All three lists must be non-empty, and the
     * encountered and activated lists need at least as many entries as the finished list, because
     * the loop indexes all three by its size; a value that is not an integer makes parseInt throw.
     */
    private void showStats(Stats stats) {
        String aArticles;
        String rArticles;
        String asArticles;
        aArticles = stats.finishedArticlesAccumulative.get(0).get(1);
        rArticles = stats.encounteredWordsAccumulative.get(0).get(1);
        asArticles = stats.activatedWordsAccumulative.get(0).get(1);
        articleCountText.setText(aArticles);
        readingCountText.setText(rArticles);
        activeWordText.setText(asArticles);

        final ArrayList<StatsSeries.Item> aItems = new ArrayList<>();
        final ArrayList<StatsSeries.Item> rItems = new ArrayList<>();
        final ArrayList<StatsSeries.Item> asItems = new ArrayList<>();
        // Builds the three series in lockstep: an entry ["w1", "12"] gives an item with label "w1"
        // and value 12.
        for (int i = 0; i < stats.finishedArticlesAccumulative.size(); i++) {
            StatsSeries.Item aItem = new StatsSeries.Item();
            StatsSeries.Item rItem = new StatsSeries.Item();
            StatsSeries.Item asItem = new StatsSeries.Item();
            aItem.label = stats.finishedArticlesAccumulative.get(i).get(0);
            aItem.value = Integer.parseInt(stats.finishedArticlesAccumulative.get(i).get(1));
            aItems.add(aItem);

            rItem.label = stats.encounteredWordsAccumulative.get(i).get(0);
            rItem.value = Integer.parseInt(stats.encounteredWordsAccumulative.get(i).get(1));
            rItems.add(rItem);

            asItem.label = stats.activatedWordsAccumulative.get(i).get(0);
            asItem.value = Integer.parseInt(stats.activatedWordsAccumulative.get(i).get(1));
            asItems.add(asItem);
        }
        StatsSeries aSeries = new StatsSeries();
        aSeries.setItems(aItems);
        StatsSeries rSeries = new StatsSeries();
        rSeries.setItems(rItems);
        StatsSeries asSeries = new StatsSeries();
        asSeries.setItems(asItems);

        // The order here fixes the page order, since the adapter reads series 0, 1 and 2 for pages
        // 0 to 2.
        final ArrayList<StatsSeries> series = new ArrayList<>();
        series.add(aSeries);
        series.add(rSeries);
        series.add(asSeries);

        viewPager.setAdapter(new StatsPagerAdapter(getChildFragmentManager(), series, stats));
        // With four pages a limit of 3 keeps every page alive from any position, so chart
        // fragments are not torn down and rebuilt while paging.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Moves one page back or forward with animation; the arrows are hidden at the ends, and
     * ViewPager clamps an out-of-range index anyway.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        int page = viewPager.getCurrentItem();
        if (id == R.id.previous_page) {
            viewPager.setCurrentItem(page - 1, true);
        } else if (id == R.id.next_page) {
            viewPager.setCurrentItem(page + 1, true);
        }
    }

    /**
     * Dots are looked up from rootView on every call; the dot at the position gets the selected
     * drawable and the other three the unselected one. Positions outside 0 to 3 leave all dots
     * unchanged.
     */
    private void updatePageIndicator(int position) {
        ImageView point0 = (ImageView) rootView.findViewById(R.id.point0);
        ImageView point1 = (ImageView) rootView.findViewById(R.id.point1);
        ImageView point2 = (ImageView) rootView.findViewById(R.id.point2);
        ImageView point3 = (ImageView) rootView.findViewById(R.id.point3);

        switch (position) {
            case 0:
                point0.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_selected));
                point1.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                point2.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                point3.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                break;
            case 1:
                point1.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_selected));
                point0.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                point2.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                point3.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                break;
            case 2:
                point2.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_selected));
                point0.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                point1.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                point3.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                break;
            case 3:
                point3.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_selected));
                point0.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                point1.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
                point2.setImageDrawable(getResources().getDrawable(R.drawable.circle_stats_unselected));
            default:
                break;
        }
    }

    /**
     * Builds pages through the child fragment manager: pages 0 to 2 are charts of the three series
     * with fixed titles, and page 3 is the detail fragment built from the whole Stats object.
     */
    private class StatsPagerAdapter extends FragmentStatePagerAdapter {

        private String titles[] = {"文章数", "阅读量", "激活单词量", "详细指标"};
        private ArrayList<StatsSeries> statsSeries;
        private Stats stats;

        public StatsPagerAdapter(FragmentManager fm, ArrayList<StatsSeries> statsSeries, Stats stats) {
            super(fm);
            this.statsSeries = statsSeries;
            this.stats = stats;
        }

        @Override
        public int getCount() {
            // Fixed at four regardless of the data, matching the four titles and the four cases in
            // getItem.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int idx) {
            BizBase fragment = null;
            switch (idx) {
                case 0:
                    fragment = ChartFragment.newInstance(statsSeries.get(0), "文章数");
                    break;
                case 1:
                    fragment = ChartFragment.newInstance(statsSeries.get(1), "阅读量");
                    break;
                case 2:
                    fragment = ChartFragment.newInstance(statsSeries.get(2), "激活单词数");
                    break;
                case 3:
                    fragment = ReadingStatsDetailFragment.newInstance(stats);
                    break;
            }
            // Null only for an index outside 0 to 3, which the pager does not request given
            // getCount.
            return fragment;
        }
    }

    /**
     * The null checks keep these indicator helpers harmless if called before onCreateView has
     * assigned the wrapper.
     */
    public void showLoading() {
        if (indicatorWrapper != null) {
            indicatorWrapper.showIndicator();
        }
    }

    private void showError() {
        if (indicatorWrapper != null) {
            indicatorWrapper.showFailureIndicator();
        }
    }

    public void hideLoading() {
        if (indicatorWrapper != null) {
            indicatorWrapper.hideIndicator();
        }
    }

}
