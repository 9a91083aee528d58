/*
 * Shows recommended apps in a ListView with a loading indicator, and turns a tap on a row into a
 * callback carrying that entry's identifier. showFamilyApps fills both the adapter and a local
 * copy of the list. onItemClick reads the local copy, so both must keep the same order for a
 * clicked position to match its entry.
 */
package com.solvilix.biz.profile.view.impl;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvilix.R;
import com.solvilix.biz.common.cview.DIndicatorWrapper;
import com.solvilix.biz.profile.FamilyAdapter;
import com.solvilix.biz.profile.view.ISolvilixFamilyView;

import java.util.ArrayList;
import java.util.List;

public class RecommendAppView implements
        AdapterView.OnItemClickListener,
        ISolvilixFamilyView {


    private DIndicatorWrapper indicator;
    private FamilyAdapter adapter;


    /**
     * Mirrors the rows given to the adapter, so a clicked position maps back to its entry.
     */
    private List<FamilyData> families;

    private FamilyAppClickListener listener;

    public RecommendAppView(View container) {

        families = new ArrayList<FamilyData>();

        indicator = (DIndicatorWrapper) container.findViewById(R.id.indicator_wrapper);
        ListView app = (ListView) container.findViewById(R.id.recommend_app);
        app.setOnItemClickListener(this);

        adapter = new FamilyAdapter(container.getContext());
        app.setAdapter(adapter);
    }

    @Override
    public void showFamilyApps(List<FamilyData> data) {
        // A null or empty list is ignored, and whatever was shown before stays.
        if (data != null && !data.isEmpty()) {
            families.clear();
            families.addAll(data);
            adapter.setData(data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click does nothing if no listener is set yet or if the position falls outside the
        // local copy.
        if (listener != null && position >= 0 && position < families.size()) {
            FamilyData data = families.get(position);
            listener.onAppClick(data.identifier);
        }
    }

    @Override
    public void showLoadFailed() {
        indicator.showFailure();
    }

    @Override
    public void hideIndicator() {
        // Called once the apps are shown: the list replaces the loading state.
        indicator.hideIndicator();
    }

    @Override
    public void setAppClickListener(FamilyAppClickListener listener) {
        this.listener = listener;
    }
}
