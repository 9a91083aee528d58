/*
 * Response model holding a quote's text in original and its author in author.
 */
package com.solvilix.biz.common.model;

import com.solvilix.base.http.Model;

public class DailySentence extends Model {
    public String author;
    public String original;
}
