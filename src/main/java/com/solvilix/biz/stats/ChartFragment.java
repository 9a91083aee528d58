/*
 * Shows one statistics chart with an optional title: newInstance packs the series and title into
 * the fragment arguments, onCreate reads them back into fields, and onCreateView inflates the
 * layout, sets the title and hands the series to the chart view.
 */
package com.solvilix.biz.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.biz.common.BizBase;

import org.apache.commons.lang.StringUtils;

public class ChartFragment extends BizBase {

    private String chartTitle;
    private StatsSeries chartModel;

    /**
     * The series goes in through putSerializable, so StatsSeries has to be Serializable; keeping
     * both values in the arguments rather than only in fields lets Android restore them when it
     * recreates the fragment.
     */
    public static ChartFragment newInstance(StatsSeries model, String title) {
        ChartFragment fragment = new ChartFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("chart_model", model);
        bundle.putString("chart_title", title);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        chartTitle = args.getString("chart_title");
        chartModel = (StatsSeries) args.getSerializable("chart_model");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_fragment_stats_chart, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        // When the title is null or blank, the title view keeps whatever text the layout gives it.
        if (StringUtils.isNotBlank(chartTitle)) {
            tvTitle.setText(chartTitle);
        }
        ChartView chartView = (ChartView) view.findViewById(R.id.chart);
        chartView.showChart(chartModel, 1);
        return view;
    }
}
