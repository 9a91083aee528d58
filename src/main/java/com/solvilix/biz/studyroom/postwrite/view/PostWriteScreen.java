package com.solvilix.biz.studyroom.postwrite.view;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.solvilix.biz.common.mvp3.SBMvpViewContract;
import com.solvilix.biz.studyroom.common.model.StudyRoomPost;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.postwrite.contract.PostWriteView;
import com.solvilix.biz.studyroom.postwrite.widget.ContentItem;

import java.util.List;

/**
 * The post editor (StudyRoomPostWriteActivity): title, text and image paragraphs, the tags, and
 * the reposted post; it reports to its PostWriteView.
 */
public interface PostWriteScreen extends SBMvpViewContract<PostWriteView> {

    void setPresenter(PostWriteView presenter);

    void initView();

    void release();

    String getContentText();

    String getTitleText();

    void setTitleText(String title);

    void showContentItems(List<ContentItem> items);

    void showRepost(StudyRoomPost post);

    void refreshTags();

    void showTagEditor(List<StudyRoomTag> tags);

    void setSendEnabled(boolean enable);

    /**
     * True when the back press was taken (the unsaved text is being asked about).
     */
    boolean interceptBackPressed();

    void pickImage();

    void close();

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    boolean createOptionsMenu(Menu menu);

    boolean handleOptionsItemSelected(MenuItem item);
}
