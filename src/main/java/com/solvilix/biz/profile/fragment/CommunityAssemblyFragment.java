/*
 * Inflates the community layout, wraps it in a ProfileNavigationViewImpl, and drives it with a
 * fresh ProfileTabPresenterImpl. The presenter is started and told the profile is visible as soon
 * as the view is built.
 */
package com.solvilix.biz.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.R;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.profile.presenter.ProfileTabPresenter;
import com.solvilix.biz.profile.presenter.family.ProfileTabPresenterImpl;
import com.solvilix.biz.profile.view.impl.ProfileNavigationViewImpl;

public class CommunityAssemblyFragment extends BizBase {

    private ProfileTabPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_fragment_communityassembly, container, false);
        ProfileNavigationViewImpl navigationView = new ProfileNavigationViewImpl(getActivity(), view);
        // onCreateView can run again on the same fragment instance, so any presenter left from an
        // earlier view is destroyed before a new one replaces it.
        if (presenter != null) {
            presenter.destroy();
        }
        presenter = new ProfileTabPresenterImpl();
        presenter.attachView(navigationView);
        presenter.start();
        presenter.onProfileVisible();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }
}
