/*
 * Shows one statistics chart. onCreate reads a serialized ChartModel from the fragment arguments.
 * onCreateView inflates the shared stats chart layout, sets a fixed title from a string resource,
 * shows the columnar marking row, and passes the model to the ChartView with type 2.
 */
package com.solvilix.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilix.R;
import com.solvilix.app.BaseFragment;
import com.solvilix.http.APIClient;

public class StatsColumnerChartFragment extends BaseFragment<APIClient> {

    public static final String CHART_MODEL = "chart_model";
    private ChartModel chartModel;
    private TextView title;
    private LinearLayout columnarMarking;
    private ChartView mChartView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a ChartModel under CHART_MODEL before onCreate runs. This class
        // has no factory, so if the creator never called setArguments, getArguments() is null and
        // this line throws.
        chartModel = (ChartModel) getArguments().getSerializable(CHART_MODEL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_stats_chart, null);
        title = (TextView) root.findViewById(R.id.title);
        columnarMarking = (LinearLayout) root.findViewById(R.id.columnar_marking);
        mChartView = (ChartView) root.findViewById(R.id.chart);

        title.setText(getResources().getString(R.string.review_everyday));
        // Only this fragment makes the marking row visible; the line chart fragment, which uses
        // the same layout, leaves it as the layout declares it.
        columnarMarking.setVisibility(View.VISIBLE);
        mChartView.setChartModel(chartModel);
        mChartView.setType(2);

        return root;
    }
}
