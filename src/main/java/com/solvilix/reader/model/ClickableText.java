/*
 * Text subclass that only forwards its string to the Text constructor.
 */
package com.solvilix.reader.model;

public class ClickableText extends Text {

	public ClickableText(String text) {
		super(text);
	}
}
