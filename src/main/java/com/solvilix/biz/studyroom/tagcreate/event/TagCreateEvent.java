package com.solvilix.biz.studyroom.tagcreate.event;

import com.solvilix.biz.studyroom.common.model.StudyRoomTag;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags chosen for the post being written (posted sticky; the writing screen takes them and
 * removes the event).
 */
public class TagCreateEvent {

    private final List<StudyRoomTag> tags;

    public TagCreateEvent(List<StudyRoomTag> tags) {
        this.tags = new ArrayList<StudyRoomTag>(tags);
    }

    public List<StudyRoomTag> getTags() {
        return tags;
    }
}
