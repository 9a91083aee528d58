/*
 * Heading node whose setLevel maps an HTML-style tag name to a size factor kept in scale for later
 * annotations.
 */
package com.solvilix.reader.model;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class HeadingNode extends ContentNode {

    public String identifier;

    protected float scale;

    public HeadingNode(String identifier) {
        this.identifier = identifier;
    }

    public void setLevel(String level) {
        // Lowercasing with Locale.US lets "H3" match like "h3" whatever the device locale. Factors
        // fall from 2.0 for h1 to 0.816 for h6.
        level = level.toLowerCase(Locale.US);
        if (StringUtils.equals(level, "h1")) {
            scale = 2.000f;
        } else if (StringUtils.equals(level, "h2")) {
            scale = 1.414f;
        } else if (StringUtils.equals(level, "h3")) {
            scale = 1.155f;
        } else if (StringUtils.equals(level, "h4")) {
            scale = 1.000f;
        } else if (StringUtils.equals(level, "h5")) {
            scale = 0.894f;
        } else if (StringUtils.equals(level, "h6")) {
            scale = 0.816f;
        } else {
            // Any other tag gets the neutral factor 1.0, the same as h4.
            scale = 1.000f;
        }
    }
}
