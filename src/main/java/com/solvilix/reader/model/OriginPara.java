/*
 * Paragraph with an ID and an ordered list of ElementGroup items; addElement appends to the list
 * and getElementGroups returns it itself, not a copy.
 */
package com.solvilix.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 原始的段落
 *
 */

public class OriginPara {
	
	protected List<ElementGroup> elementGroups = new ArrayList<>();
	protected String id;
	
	public OriginPara(String id) {
		this.id = id;
	}

	public void addElement(ElementGroup elementGroup) {
		this.elementGroups.add(elementGroup);
	}
	
	public List<ElementGroup> getElementGroups() {
		return this.elementGroups;
	}
	
	public String getID() {
		return id;
	}
	
	/**
	 * Joins each group's toString with no separator between them.
	 */
	public String toString() {
		StringBuilder s = new StringBuilder();
		for (ElementGroup ele : elementGroups) {
			s.append(ele);
		}
		return s.toString();
	}
	
}
