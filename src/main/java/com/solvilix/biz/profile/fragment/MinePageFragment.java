/*
 * Shows the current user's profile menu through a ProfileMenuView driven by a
 * ProfileInfoPresenterImpl. The presenter is rebuilt with each new view and shows user info on
 * every resume. Whenever the page becomes visible to the user, it refreshes the nickname, check-in
 * days and balance.
 */
package com.solvilix.biz.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvilix.R;
import com.solvilix.biz.common.BizBase;
import com.solvilix.biz.profile.presenter.ProfileInfoPresenter;
import com.solvilix.biz.profile.presenter.family.ProfileInfoPresenterImpl;
import com.solvilix.biz.profile.view.impl.ProfileMenuView;

public class MinePageFragment extends BizBase{

    private ProfileInfoPresenter presenter;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The refresh runs only when the hint turns visible while the activity is alive. It uses
        // the presenter, so it relies on onCreateView having run first.
        if (isVisibleToUser && isActivityAlive()) {
            presenter.refreshNickname();
            presenter.loadCheckinDays();
            presenter.loadBalance();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_fragment_mine_page, container, false);
        ProfileMenuView profileView = new ProfileMenuView(getActivity(), view);
        if (presenter != null) {
            presenter.destroy();
        }
        presenter = new ProfileInfoPresenterImpl();
        presenter.attachView(profileView);
        presenter.init();
        ((ProfileInfoPresenterImpl)presenter).setListener(new ProfileInfoPresenterImpl.ProfileRefreshListener(){
            @Override
            public void onRefreshed() {
                refreshProfile();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.showUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    public void refreshProfile() {
    }

}
