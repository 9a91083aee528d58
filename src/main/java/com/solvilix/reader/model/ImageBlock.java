/*
 * An ImageElement adding nothing, created by ArticleXmlParser for img elements.
 */
package com.solvilix.reader.model;

public class ImageBlock extends ImageElement {

}
