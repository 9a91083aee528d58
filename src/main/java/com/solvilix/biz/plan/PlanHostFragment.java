/*
 * Fragment that hosts the plan home screen. It inflates its layout, and each time a view is
 * created it builds a new PlanHomeFragment presenter, attaches a PlanListViewImpl over the view,
 * then calls init and reload. The presenter is destroyed along with the fragment.
 */
package com.solvilix.biz.plan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.plan.home.view.PlanListViewImpl;
import com.solvilix.biz.plan.ui.impl.PlanHomeFragment;

public class PlanHostFragment extends BizBase {

    protected PlanHomeFragment presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biz_plan_fragment_plan_host, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A recreated view would otherwise leave the previous presenter alive next to the new one.
        if (presenter != null) {
            presenter.destroy();
        }
        presenter = new PlanHomeFragment();
        presenter.attachView(new PlanListViewImpl(getActivity(), view));
        presenter.init();
        presenter.reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is only assigned in onViewCreated, so this call relies on a view having been
        // created.
        presenter.destroy();
    }
}
