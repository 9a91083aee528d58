/*
 * Empty common supertype that Sent extends; it holds no state.
 */
package com.solvilix.commons.reader.article;

public class Element {
}
