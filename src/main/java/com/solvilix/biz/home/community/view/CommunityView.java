package com.solvilix.biz.home.community.view;

import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.home.community.presenter.CommunityPresenter;

/**
 * The community tab's web page view; it reports the page's loads and track links to its
 * CommunityPresenter.
 */
public interface CommunityView extends SBMvpViewContract<CommunityPresenter> {
}
