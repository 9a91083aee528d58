/*
 * Data holder for a quote: its original text, translation and author.
 */
package com.solvilix.model;

public class Quote extends Model
{
	public String translation;
	public String author;
	public String original;
}
