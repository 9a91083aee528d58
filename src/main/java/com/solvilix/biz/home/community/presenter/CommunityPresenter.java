package com.solvilix.biz.home.community.presenter;

import com.solvilix.base.mvp3.ViewModel;

/**
 * What the community web page (CommunityViewImpl) reports.
 */
public interface CommunityPresenter extends ViewModel {

    /**
     * The page finished loading.
     */
    void onPageFinished();

    /**
     * The page opened a track link (…/track/…), which the web view does not load itself.
     */
    void handleTrackUrl(String url);
}
