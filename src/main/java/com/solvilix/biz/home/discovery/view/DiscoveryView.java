/*
 * View contract for the discovery screen, adding nothing to SBMvpViewContract.
 */
package com.solvilix.biz.home.discovery.view;

import com.solvilix.biz.common.mvp3.SBMvpViewContract;

public interface DiscoveryView extends SBMvpViewContract {

}
