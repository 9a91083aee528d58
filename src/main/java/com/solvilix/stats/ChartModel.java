/*
 * Holds the data behind one chart: a series of date/value pairs and, for column charts, a parallel
 * target series. Passing a non-empty target series to setTargetData raises isColumnarStatus.
 */
package com.solvilix.stats;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class ChartModel implements Serializable {

    /**
     * 	图表数据
     */
    private ArrayList<ChartData> data;
    /**
     * 目标数据，仅在 TYPE_COLUMNAR 时存在
     */
    private ArrayList<ChartData> targetData;
    /**
     * 判断是否包含柱状图的数据
     */
    private boolean isColumnarStatus = false;
    
    public ArrayList<ChartData> getData() {
        return data;
    }

    public void setData(ArrayList<ChartData> data) {
        this.data = data;
    }
    
    public ArrayList<ChartData> getTargetData() {
        return targetData;
    }

    public void setTargetData(ArrayList<ChartData> targetData) {
        // The flag is only ever raised here, so a later null or empty list leaves it true; the
        // list itself is stored either way.
        if (targetData != null && targetData.size() > 0) {
            isColumnarStatus = true;
        }
        this.targetData = targetData;
    }

    public boolean isColumnarStatus() {
        return isColumnarStatus;
    }

    public class ChartData implements Serializable {
        public String date;
        public int value;
    }
}
