/*
 * Actions the post editor's screen can call back into: tag editing, sending, image picking, draft
 * storage and the send-button state.
 */
package com.solvilix.biz.studyroom.postwrite.contract;

import com.solvilix.base.mvp3.ViewModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.postwrite.widget.ContentItem;

import java.util.List;

public interface PostWriteView extends ViewModel {

  void editTags();

  void sendPost(List<ContentItem> dataList);

  void setSendEnabled(boolean enable);

  void onPickImageClick();

  List<StudyRoomTag> getTags();

  int getEditType();

  void saveDraft(String content, String title);

  void clearDraft();
}
