/*
 * Holds study settings such as daily quota, autoplay and review modes, target level and retention,
 * and the definition display flag.
 */
package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

public class BdcSetting extends Model {
    public int quota;
    public String autoPlayMode;
    public int reviewMode;
    public boolean autoPlayExample;
    /**
     * Starts as true, so it stays true unless the data sets it.
     */
    public boolean showNote = true;
    public int targetLevel;
    public String targetLevelDisplay;
    public int targetRetention;
    public boolean cnDefinitionStatus;
}
