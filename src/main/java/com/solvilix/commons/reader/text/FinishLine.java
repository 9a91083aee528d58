/*
 * Line subtype with no members of its own; only its type sets it apart.
 */
package com.solvilix.commons.reader.text;

public class FinishLine extends Line {
}
