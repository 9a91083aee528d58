/*
 * Shows one chart whose model and title come from the arguments that newInstance fills. onCreate
 * copies both values into fields, and onCreateView binds them to the shared stats chart layout
 * with chart type 1. The created ChartView is also published through a static field, which
 * onDestroyView clears only when the view it belongs to is destroyed.
 */
package com.solvilix.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.app.BaseFragment;
import com.solvilix.http.APIClient;

/**
 * <pre>
 * StatsLineChartFragment newInstance = StatsLineChartFragment.newInstance(chart, title);
 * </pre>
 */
public class StatsLineChartFragment extends BaseFragment<APIClient> {

    public static final String CHART_MODEL = "chart_model";
    public static final String CHART_TITLE = "chart_title";
    private TextView titleView;
    private ChartModel chartModel;
    private String title;

    /**
     * Static and reassigned by every onCreateView, so it refers to the chart of the most recently
     * created instance across all instances. Cleared when that chart's view is destroyed.
     */
    public static ChartView mChartView;

    /**
     * This is the only place in the class that sets arguments, so onCreate relies on instances
     * being built here. A null title is stored as is and later shown as empty text.
     */
    public static StatsLineChartFragment newInstance(ChartModel chartModel, String chartTitle) {
        final StatsLineChartFragment f = new StatsLineChartFragment();

        final Bundle args = new Bundle();

        args.putSerializable(CHART_MODEL, chartModel);
        args.putString(CHART_TITLE, chartTitle);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // The same keys written by newInstance are read back here, so the two methods must keep
        // using the CHART_MODEL and CHART_TITLE constants.
        this.chartModel = (ChartModel) bundle.getSerializable(CHART_MODEL);
        this.title = bundle.getString(CHART_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_stats_chart, null);
        titleView = (TextView) root.findViewById(R.id.title);
        titleView.setText(title);

        // This overwrites whatever chart an earlier instance published, so the static field always
        // points at the newest one.
        mChartView = (ChartView) root.findViewById(R.id.chart);
        mChartView.setChartModel(chartModel);
        mChartView.setType(1);

        return root;
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // getView() still returns the root before super.onDestroyView(). Comparing the chart
        // against the static field means an older instance being destroyed does not clear a newer
        // instance's chart.
        if (root != null && mChartView != null && root.findViewById(R.id.chart) == mChartView) {
            mChartView = null;
        }
        super.onDestroyView();
    }
}
