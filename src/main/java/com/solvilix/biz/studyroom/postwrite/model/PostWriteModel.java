/*
 * Declares the data operations behind post writing: packing editor arguments into a Bundle and
 * back, publishing, editing or reposting a post as Observables that emit the server's post
 * content, and storing drafts. Draft content and tags are scoped by a post id, while the title
 * draft has a single slot.
 */
package com.solvilix.biz.studyroom.postwrite.model;

import android.os.Bundle;

import com.solvilix.biz.common.mvp3.SBMvpModel;
import com.solvilix.biz.studyroom.common.model.StudyRoomPostContent;
import com.solvilix.biz.studyroom.common.model.StudyRoomTag;
import com.solvilix.biz.studyroom.postwrite.widget.ContentItem;

import java.util.List;

import rx.Observable;

public interface PostWriteModel extends SBMvpModel {

    /**
     * Unpacked editor arguments; parseArguments fills it from what putArguments stored.
     */
    class PostWriteArgs {
        public String content;
        public String title;
        public List<StudyRoomTag> tags;
    }

    void putArguments(Bundle bundle, String content, String title, List<StudyRoomTag> tags);

    PostWriteArgs parseArguments(Bundle bundle);

    Observable<StudyRoomPostContent> publishWithImages(String title, List<ContentItem> items, List<String> tags);

    Observable<StudyRoomPostContent> updatePostWithImages(String postId, String title, List<ContentItem> items, List<String> tags);

    Observable<StudyRoomPostContent> fetchPostContent(String postId);

    /**
     * Takes no title, unlike the other publish calls.
     */
    Observable<StudyRoomPostContent> publishRepost(String postId, List<ContentItem> items, List<String> tags);

    String getDraftContent(String postId);

    String getDraftTitle();

    void saveDraftTitle(String title);

    List<StudyRoomTag> getDraftTags(String postId);

    void saveDraftTags(String postId, List<StudyRoomTag> tags);

    void clearDraftTags(String postId);

    void clearDraftContent(String postId);

    void clearDraftTitle();

    void saveDraftContent(String postId, String content);
}
