/*
 * OriginImg subclass that adds nothing beyond a no-argument constructor.
 */
package com.solvilix.reader.model;

public class RichImg extends OriginImg {

	public RichImg() {
		super();
	}

}
