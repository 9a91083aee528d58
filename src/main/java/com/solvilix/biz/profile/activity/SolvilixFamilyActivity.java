/*
 * Builds a screen from its layout, wraps the window's decor view in a RecommendAppView, and passes
 * it with this activity to a FamilyPresenter whose onLoaded starts it.
 */
package com.solvilix.biz.profile.activity;

import android.os.Bundle;

import com.solvilix.R;
import com.solvilix.biz.common.SnapshotFeedbackActivity;
import com.solvilix.biz.profile.presenter.family.FamilyPresenter;
import com.solvilix.biz.profile.view.impl.RecommendAppView;

public class SolvilixFamilyActivity extends SnapshotFeedbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_activity_solvilix_family);
        RecommendAppView familyDelegate = new RecommendAppView(getWindow().getDecorView());
        FamilyPresenter familyPresenter = new FamilyPresenter(this, familyDelegate);
        familyPresenter.onLoaded();
    }
}
