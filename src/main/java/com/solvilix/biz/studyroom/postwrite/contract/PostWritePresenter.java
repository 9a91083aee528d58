/*
 * Presenter contract for the post editor, adding bundle save and restore and a back-press check to
 * the base presenter.
 */
package com.solvilix.biz.studyroom.postwrite.contract;

import android.os.Bundle;

import com.solvilix.biz.common.mvp3.SBMvpPresenter;
import com.solvilix.biz.studyroom.postwrite.model.PostWriteModel;
import com.solvilix.biz.studyroom.postwrite.view.PostWriteScreen;

public interface PostWritePresenter
    extends SBMvpPresenter<PostWriteModel, PostWriteScreen> {

  void restoreState(Bundle state);

  void saveState(Bundle outState);

  boolean hasUnsavedChanges();
}
