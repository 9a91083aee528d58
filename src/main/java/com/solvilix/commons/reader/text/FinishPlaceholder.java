/*
 * Placeholder subtype that adds no members; only its type sets it apart.
 */
package com.solvilix.commons.reader.text;

public class FinishPlaceholder extends Placeholder {}
