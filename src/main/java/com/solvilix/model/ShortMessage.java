/*
 * Inbox data read by ShortMessageFragment: total and ipp, plus a list of messages, each with
 * subject, timestamps, an isNew flag and a participant.
 */
package com.solvilix.model;

import java.util.List;

public class ShortMessage extends Model {
    /**
     * Message and Participant are non-static inner classes, so each instance belongs to an
     * instance of its enclosing class.
     */
    public class Message extends Model {
        public class Participant extends Model {
            public long id;
            public String nickname, avatar, username;
        }

        public long id;
        public String createAt, updateAt, subject;
        public boolean isNew;
        public Participant participant;
    }

    public int total, ipp;
    public List<Message> messages;
}
