/*
 * Holds one example sentence split into first, mid and last parts, with its author, annotation,
 * translation, version and audio name; the two getters build region-prefixed audio names from that
 * one audioName.
 */
package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

public class Example extends Model {

    public long id;
    public long vocabularyId;
    public long userid;
    public String username;
    public String nickname;
    public String first;
    public String mid;
    public String last;
    public String annotation;
    public String audioName;
    public String translation;
    public int version;

    /**
     * Prepends us_ to audioName; a null audioName gives the string us_null.
     */
    public String getAudioNameUS() {
        return "us_" + audioName;
    }

    public String getAudioNameUK() {
        return "uk_" + audioName;
    }

    public AudioAddresses audioAddresses;

}
