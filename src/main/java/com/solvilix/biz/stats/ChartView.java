package com.solvilix.biz.stats;

import android.content.Context;
import android.util.AttributeSet;

import com.solvilix.stats.ChartModel;

import java.util.ArrayList;

/**
 * The stats chart of com.solvilix.stats.ChartView, fed from a StatsSeries: each item's label is
 * the point's date and its value the point's value.
 */
public class ChartView extends com.solvilix.stats.ChartView {

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * type is TYPE_LINE (1) or TYPE_COLUMNAR (2).
     */
    public void showChart(StatsSeries series, int type) {
        ChartModel model = new ChartModel();
        ArrayList<ChartModel.ChartData> data = new ArrayList<>();
        for (StatsSeries.Item item : series.getItems()) {
            ChartModel.ChartData d = model.new ChartData();
            d.date = item.label;
            d.value = item.value;
            data.add(d);
        }
        model.setData(data);
        setChartModel(model);
        setType(type);
        requestLayout();
        invalidate();
    }

    /**
     * A scroll of a parent (the pager or the page) hides the value hint of the touched point.
     */
    public static void onParentScrolled() {
        forceHidingHint();
    }
}
