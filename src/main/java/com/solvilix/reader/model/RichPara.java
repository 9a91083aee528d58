/*
 * OriginPara with two public flags, isClickable and isCanChangeBg, both false by default.
 */
package com.solvilix.reader.model;

/**
 * 包含全面连接的段落
 *
 */
public class RichPara extends OriginPara {
	
	public boolean isClickable = false;
	public boolean isCanChangeBg = false;

	public RichPara(String id) {
		super(id);
	}

}
