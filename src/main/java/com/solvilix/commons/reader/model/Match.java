/*
 * Model record of a word, its list of variant strings and a level; RenderContext matches words
 * against the variants.
 */
package com.solvilix.commons.reader.model;

import com.solvilix.model.Model;

import java.util.ArrayList;

public class Match extends Model {

    public String word;
    public ArrayList<String> variants;
    public int level;

}
