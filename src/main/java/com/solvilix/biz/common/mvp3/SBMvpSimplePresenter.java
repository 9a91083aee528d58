/*
 * Abstract base that joins BaseModel with the SBMvpModel interface and adds no members.
 */
package com.solvilix.biz.common.mvp3;

import com.solvilix.base.mvp3.BaseModel;

public abstract class SBMvpSimplePresenter extends BaseModel implements SBMvpModel {

}
