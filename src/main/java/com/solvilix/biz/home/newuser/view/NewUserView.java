/*
 * View contract for the new-user home page, adding nothing to SBMvpViewContract.
 */
package com.solvilix.biz.home.newuser.view;

import com.solvilix.biz.common.mvp3.SBMvpViewContract;

public interface NewUserView extends SBMvpViewContract {

}
