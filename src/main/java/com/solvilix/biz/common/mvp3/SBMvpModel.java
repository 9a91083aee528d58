package com.solvilix.biz.common.mvp3;

import com.solvilix.base.mvp3.MvpModel;

/**
 * An empty interface that adds nothing to MvpModel.
 */
public interface SBMvpModel extends MvpModel {
}
