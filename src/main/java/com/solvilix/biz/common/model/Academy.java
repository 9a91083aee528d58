/*
 * Holds a playback duration and position, both in seconds, read from the JSON keys duration and
 * position.
 */
package com.solvilix.biz.common.model;

import com.google.gson.annotations.SerializedName;
import com.solvilix.base.http.Model;

public class Academy extends Model {
    @SerializedName("duration")
    public long durationSeconds;
    @SerializedName("position")
    public long positionSeconds;
}
