/*
 * Subtitle group that stores an ID and a proportion chosen from a heading tag name by
 * setHeadingTimes, falling from 2 for h1 to 0.816 for h6.
 */
package com.solvilix.reader.model;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * 原始的标题
 *
 */

public class OriginSubtitle extends ElementGroup {
	
	public String id;
	protected float proportion;
	
	public OriginSubtitle(String id) {
		this.id = id;
	}

	/**
	 * Lower-cases with Locale.US, so "H2" and "h2" both give 1.414; names other than h1 to h6 give
	 * 1, and a null name throws NullPointerException.
	 */
	public void setHeadingTimes(String headingNum) {
		String temp = headingNum.toLowerCase(Locale.US);
		if (StringUtils.equals(temp,"h1")) {
			proportion = 2;
		} else if (StringUtils.equals(temp,"h2")) {
			proportion = 1.414f;
		} else if (StringUtils.equals(temp,"h3")) {
			proportion = 1.155f;
		} else if (StringUtils.equals(temp,"h4")) {
			proportion = 1f;
		} else if (StringUtils.equals(temp,"h5")) {
			proportion = 0.894f;
		} else if (StringUtils.equals(temp,"h6")) {
			proportion = 0.816f;
		} else {
			proportion = 1f;
		}
	}
	
	public String getId() {
        return id;
    }
    
    public float getProportion() {
        return proportion;
    }
	
}
