/*
 * Article with an ID and an ordered list of OriginPara; addPara appends through getOriginParas,
 * which returns the list itself.
 */
package com.solvilix.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含了段落结构、句子、图片的文章
 */
public class RichArticle {
	
	private List<OriginPara> originParas = new ArrayList<>();
	private String id;
	
	public RichArticle(String id) {
		this.id = id;
	}
	
	public void addPara(OriginPara para) {
		getOriginParas().add(para);
	}
	
	/**
	 * Concatenates each paragraph's toString with no separator, so paragraph text runs together.
	 */
	public String toString(){
		StringBuilder s = new StringBuilder();
		for (OriginPara para : getOriginParas()) {
			s.append(para);
		}

		return s.toString();
	}

	public List<OriginPara> getOriginParas() {
		return originParas;
	}

	public String getID() {
		return id;
	}
	
}
