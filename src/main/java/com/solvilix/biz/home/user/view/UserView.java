/*
 * View contract for the user page, adding nothing to SBMvpViewContract.
 */
package com.solvilix.biz.home.user.view;

import com.solvilix.biz.common.mvp3.SBMvpViewContract;

public interface UserView extends SBMvpViewContract {

}
