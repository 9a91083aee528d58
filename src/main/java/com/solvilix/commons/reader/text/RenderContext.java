/*
 * Holds the learned and unlearned Match lists and a Callback that turns each kind of highlight on
 * or off, and answers whether a word should be marked as learned or unlearned. Both lists start
 * empty and can be replaced through the setters. With no callback set, both toggles read as off
 * and no word is ever reported as learned or unlearned.
 */
package com.solvilix.commons.reader.text;

import com.solvilix.commons.reader.model.Match;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RenderContext {

    /**
     * Replaced by reference in the setters, so changes the caller later makes to its list are seen
     * here.
     */
    private List<Match> unlearnedList;
    private List<Match> learnedList;

    private Callback callback;

    public int getLearnedCount() {
        return learnedList.size();
    }

    public int getUnlearnedCount() {
        return unlearnedList.size();
    }

    public List<Match> getLearnedList() {
        return learnedList;
    }

    public void setLearnedList(List<Match> learnedList) {
        this.learnedList = learnedList;
    }

    public List<Match> getUnlearnedList() {
        return unlearnedList;
    }

    public void setUnlearnedList(List<Match> unlearnedList) {
        this.unlearnedList = unlearnedList;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Supplied by the host; it is asked for the current toggle state on every query rather than
     * once.
     */
    public interface Callback {
        public boolean renderLearnedIsOn();
        public boolean renderUnlearnedIsOn();
    }

    public RenderContext() {
        this.learnedList = new ArrayList<Match>();
        this.unlearnedList = new ArrayList<Match>();
    }

    /** Whether learned words are marked now; false with no callback. */
    public boolean renderLearnedIsOn() {
        return callback != null && callback.renderLearnedIsOn();
    }

    public boolean renderUnlearnedIsOn() {
        return callback != null && callback.renderUnlearnedIsOn();
    }

    /**
     * Returns true when the learned toggle is on and the trimmed str equals a trimmed variant of
     * any learned Match. For example, " Apple" matches the variant "Apple " but not "apple",
     * because the comparison is case-sensitive. Each call scans every variant of every match in
     * order.
     */
    public boolean isLearned(String str) {

        if (callback == null || !callback.renderLearnedIsOn()) return false;

        for (Match match : learnedList) {
            for (String v : match.variants) {
                if (StringUtils.equals(v.trim(), str.trim())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Uses the same trimmed, case-sensitive rule as isLearned, checked against the unlearned list
     * under its own toggle.
     */
    public boolean isUnlearned(String str) {
        if (callback == null || !callback.renderUnlearnedIsOn()) return false;

        for (Match match : unlearnedList) {
            for (String v : match.variants) {
                if (v.trim().equals(str.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

}
